/*
 * Checks DetallesProtocoloActivity, reached by tapping the first protocol on tab 3. It covers the
 * step list, the hours dialog that edits a step's wait and shifts the later steps, the sheet
 * opened from the menu, and where the Up buttons lead. steps renders each visible row as three
 * texts, tocaPrimer opens the dialog for the first step, and horas finds that dialog by its
 * fragment tag.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetallesProtocoloTest {

	/**
	 * Reads only laid-out children, so callers first pass the list through Pantalla.rows.
	 */
	static String steps(ListView list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			for (int id : new int[] {R.id.textView, R.id.textView2, R.id.textView3})
				sb.append(((TextView) row.findViewById(id)).getText()).append(id == R.id.textView3 ? "\n" : " | ");
		}
		return sb.toString();
	}

	static AlertDialog horas(DetallesProtocoloActivity details) {
		// The dialog is looked up by tag on every call, because recreating the activity gives a
		// new fragment and a new dialog.
		return (AlertDialog) ((DialogFragment) details.getSupportFragmentManager().findFragmentByTag("cambiaHoras")).getDialog();
	}

	/** Taps the first step, which opens its hours dialog. */
	static void tocaPrimer(ListView list) {
		list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void showsTheStepsEditsOneAndOpensTheSheet() {
		MainActivity main = Pantalla.main(3);
		ListView protocols = Pantalla.rows((ListView) Pantalla.tab(main, 3).getView().findViewById(android.R.id.list), 13);
		protocols.performItemClick(protocols.getChildAt(0), 0, protocols.getAdapter().getItemId(0));
		Intent toDetails = shadowOf(main).getNextStartedActivity();
		assertEquals("Ovsynch 56", toDetails.getStringExtra("nom"));

		ActivityController<DetallesProtocoloActivity> controller = Robolectric.buildActivity(DetallesProtocoloActivity.class,
				toDetails).setup();
		DetallesProtocoloActivity before = controller.get();
		ListView shown = Pantalla.rows((ListView) before.findViewById(android.R.id.list), 4);
		assertEquals(R.drawable.ovsynch_56, shadowOf(((ImageView) before.findViewById(R.id.imageView)).getDrawable())
				.getCreatedFromResId());
		// Each step's day is the sum of the earlier waits. 168 hours is 7 days and 0 hours, then
		// 56 hours is 2 days and 8 hours, then 16 hours, so the days are 0, 7, 9 and 10.
		assertEquals("Dia 0 | Actuación: 2 ml de Cystoreline | Esperar: 7 dias y 0 horas\n"
				+ "Dia 7 | Actuación: 5 ml de Enzaprost-T | Esperar: 2 dias y 8 horas\n"
				+ "Dia 9 | Actuación: 2 ml de Cystoreline | Esperar: 0 dias y 16 horas\n"
				+ "Dia 10 | Actuación: Inseminación Artificial | Esperar: Fin\n", steps(shown));

		tocaPrimer(shown);
		AlertDialog dialog = horas(before);
		EditText hours = (EditText) dialog.findViewById(R.id.edit1);
		// The dialog opens with the step's wait in hours: 7 days times 24 is 168.
		assertEquals("168", hours.getText().toString());
		// An empty field is refused with a toast, and nothing is saved.
		hours.setText("");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Introduzca un número entero de horas", ShadowToast.getTextOfLatestToast());

		// The dialog is open when the screen is recreated, and the edit is made on the new one.
		tocaPrimer(shown);
		// recreate restores the open dialog fragment, so horas must be asked again on the new
		// activity.
		DetallesProtocoloActivity details = controller.recreate().get();
		ListView list = Pantalla.rows((ListView) details.findViewById(android.R.id.list), 4);
		dialog = horas(details);
		hours = (EditText) dialog.findViewById(R.id.edit1);
		hours.setText("192");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list reloads after the save, so the test polls until the new first row appears.
		Pantalla.idleUntil(() -> steps(list).startsWith("Dia 0 | Actuación: 2 ml de Cystoreline | Esperar: 8 dias"));
		// Setting the first wait to 192 hours makes it 8 days and 0 hours and moves every later
		// step one day, to days 8, 10 and 11.
		assertEquals("Dia 0 | Actuación: 2 ml de Cystoreline | Esperar: 8 dias y 0 horas\n"
				+ "Dia 8 | Actuación: 5 ml de Enzaprost-T | Esperar: 2 dias y 8 horas\n"
				+ "Dia 10 | Actuación: 2 ml de Cystoreline | Esperar: 0 dias y 16 horas\n"
				+ "Dia 11 | Actuación: Inseminación Artificial | Esperar: Fin\n", steps(Pantalla.rows(list, 4)));
		Cursor c = Pantalla.db().rawQuery("SELECT hora_inici FROM PUNXADA WHERE protocol = 'Ovsynch 56' ORDER BY _id", null);
		StringBuilder hores = new StringBuilder();
		while (c.moveToNext()) hores.append(c.getInt(0)).append(' ');
		// hora_inici stores each step's start as hours from the first: 0, then 192, then 192 + 56
		// = 248, then 248 + 16 = 264. One edit therefore rewrites every later row.
		assertEquals("0 192 248 264 ", hores.toString());

		shadowOf(details).clickMenuItem(R.id.action_protinfo);
		Intent toSheet = shadowOf(details).getNextStartedActivity();
		ShowInfoActivity sheet = Pantalla.start(ShowInfoActivity.class, toSheet);
		assertEquals("Ovsynch 56", sheet.getTitle().toString());
		assertEquals(R.drawable.docu_ovsynch_56, shadowOf(((ImageView) sheet.findViewById(R.id.imageView)).getDrawable())
				.getCreatedFromResId());
		sheet.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		// The sheet's Up returns to the details of the same protocol, carried in the nom extra.
		Intent up = Pantalla.ShadowUp.up;
		assertEquals(DetallesProtocoloActivity.class.getName(), up.getComponent().getClassName());
		assertEquals("Ovsynch 56", up.getStringExtra("nom"));

		details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		up = Pantalla.ShadowUp.up;
		assertEquals(MainActivity.class.getName(), up.getComponent().getClassName());
		// Up from the details returns to MainActivity on tab 3, the protocol list.
		assertEquals(3, up.getIntExtra("tab", 0));
	}
}
