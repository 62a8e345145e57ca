/*
 * Seeds four APLICACIO rows, opens the saved-applications tab and checks its list, then answers
 * its delete confirmation first with No and then with Yes, counting table rows after each answer.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocolosGuardadosTest {

	/**
	 * Clicks the row at the given position, drains the main looper so the click can show the
	 * dialog fragment tagged "hola", then returns that fragment's dialog.
	 */
	static AlertDialog confirm(MainActivity main, ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("hola")).getDialog();
	}

	@Test
	public void listsActiveApplicationsAndDeletesOneOnlyOnYes() {
		// Application 1 gets two rows, so deleting it must remove both; the test expects only two
		// list rows, so C3 does not appear in the list.
		SQLiteDatabase db = Pantalla.db();
		Pantalla.aplicacio(db, 1, "A1", "2 ml de Cystoreline", HoyFragmentTest.dia(-2), 8, "Granja Sol");
		Pantalla.aplicacio(db, 1, "A1", "Inseminación Artificial", HoyFragmentTest.dia(5), 8, "Granja Sol");
		Pantalla.aplicacio(db, 2, "B2", "2 ml de Cystoreline", HoyFragmentTest.dia(3), 8, "Granja Luna");
		Pantalla.aplicacio(db, 3, "C3", "2 ml de Cystoreline", HoyFragmentTest.dia(-9), 8, "Granja Sol");
		db.close();

		MainActivity main = Pantalla.main(2);
		ListView list = Pantalla.rows((ListView) Pantalla.tab(main, 2).getView().findViewById(android.R.id.list), 2);
		assertEquals("Granja Luna", ((TextView) list.getChildAt(0).findViewById(R.id.textView1)).getText().toString());
		assertEquals("A1", ((TextView) list.getChildAt(1).findViewById(R.id.textView3)).getText().toString());

		AlertDialog dialog = confirm(main, list, 1);
		// No is tried first on the same row, so the Yes step below proves the delete waits for the
		// answer.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, DatabaseUtils.queryNumEntries(Pantalla.db(), "APLICACIO"));

		dialog = confirm(main, list, 1);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Asks the helper for one row, since removing A1 leaves only B2 visible, while the table
		// keeps both B2 and C3.
		Pantalla.rows(list, 1);
		assertEquals(0, DatabaseUtils.queryNumEntries(Pantalla.db(), "APLICACIO", "num_aplicacio = 1"));
		assertEquals(2, DatabaseUtils.queryNumEntries(Pantalla.db(), "APLICACIO"));
		assertEquals("B2", ((TextView) list.getChildAt(0).findViewById(R.id.textView3)).getText().toString());
	}
}
