/*
 * Checks the day view on tab 0 against rows inserted straight into APLICACIO with dates relative
 * to today. It also checks an upgrade from an older database schema. dia produces the yyyy-MM-dd
 * strings the rows are stored with, offset by whole multiples of HoyFragment.milisDay, and aplicat
 * reads a row's aplicat flag back.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class HoyFragmentTest {

	static String dia(int offset) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * HoyFragment.milisDay));
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheDayMovesBetweenDaysAndTicksATreatment() {
		SQLiteDatabase db = Pantalla.db();
		// Two rows are dated today and one tomorrow. The database is closed before MainActivity's
		// loaders open it.
		Pantalla.aplicacio(db, 1, "A1", "2 ml de Cystoreline", dia(0), 8, "Granja Sol");
		Pantalla.aplicacio(db, 2, "B2", "Inseminación Artificial", dia(0), 16, "Granja Sol");
		Pantalla.aplicacio(db, 3, "C3", "5 ml de Enzaprost-T", dia(1), 8, "Granja Luna");
		db.close();

		MainActivity main = Pantalla.main(0);
		View root = Pantalla.tab(main, 0).getView();
		ListView list = Pantalla.rows((ListView) root.findViewById(android.R.id.list), 2);
		assertEquals("Hoy", text(root, R.id.textView));
		View first = list.getChildAt(0);
		assertEquals("2 ml de Cystoreline", text(first, R.id.textView));
		assertEquals("A1", text(first, R.id.textView3));
		assertEquals("Granja Sol", text(first, R.id.textViewExplotacion));
		// The row at hour 8 leaves textView4 empty, while the row at hour 16 shows "Tarde".
		assertEquals("", text(first, R.id.textView4));
		assertEquals(R.drawable.cystoreline, shadowOf(((ImageView) first.findViewById(R.id.imageView)).getDrawable())
				.getCreatedFromResId());
		assertEquals("Tarde", text(list.getChildAt(1), R.id.textView4));

		// imageView2 moves one day ahead. The header switches from "Hoy" to that day's dd/MM/yyyy
		// date, and the list reloads to the single row dated tomorrow.
		root.findViewById(R.id.imageView2).performClick();
		Pantalla.rows(list, 1);
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + HoyFragment.milisDay)),
				text(root, R.id.textView));
		View row = list.getChildAt(0);
		assertEquals("C3", text(row, R.id.textView3));

		long id = list.getAdapter().getItemId(0);
		// Tapping a row toggles it: the checkbox and the aplicat column both become 1, and a
		// second tap returns both to 0.
		list.performItemClick(row, 0, id);
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
		assertEquals(1, aplicat(id));
		list.performItemClick(row, 0, id);
		assertFalse(((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
		assertEquals(0, aplicat(id));

		// imageView steps back one day, returning to today's two rows.
		root.findViewById(R.id.imageView).performClick();
		Pantalla.rows(list, 2);
		assertEquals("Hoy", text(root, R.id.textView));
	}

	@Test
	public void aVersion2DatabaseGetsTheColumnsTheDayViewReads() {
		SQLiteDatabase old = RuntimeEnvironment.getApplication().openOrCreateDatabase("ReprodAction", 0, null);
		old.execSQL("CREATE TABLE APLICACIO (_id INTEGER PRIMARY KEY AUTOINCREMENT, num_aplicacio INTEGER, num_vaca TEXT, "
				+ "protocol TEXT, vacuna TEXT, aplicat INTEGER, data TEXT, data_inici TEXT)");
		old.execSQL("INSERT INTO APLICACIO (num_aplicacio, num_vaca, protocol, vacuna, aplicat, data, data_inici) "
				+ "VALUES (1, 'A1', 'Ovsynch 56', '2 ml de Cystoreline', 0, ?, ?)", new Object[] {dia(0), dia(0)});
		old.setVersion(2);
		old.close();

		MainActivity main = Pantalla.main(0);
		ListView list = Pantalla.rows((ListView) Pantalla.tab(main, 0).getView().findViewById(android.R.id.list), 1);
		assertEquals("A1", text(list.getChildAt(0), R.id.textView3));
	}

	static int aplicat(long id) {
		Cursor c = Pantalla.db().rawQuery("SELECT aplicat FROM APLICACIO WHERE _id = ?", new String[] {Long.toString(id)});
		c.moveToFirst();
		return c.getInt(0);
	}
}
