/*
 * Drives the flow from tab 1 of MainActivity through SelectProtocolActivity, its date dialog and
 * SelectVaquesActivity. It then checks the APLICACIO rows written, the alarms scheduled and the
 * notification an alarm raises. The helpers chain: protocolo types the explotación and taps the
 * named protocol, picker waits for the date dialog, and aplica finishes the flow. aplica also
 * hands SelectVaquesActivity's result back by hand, because activities built separately by
 * Robolectric don't deliver results to each other.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AplicarProtocoloTest {

	/**
	 * Prints every APLICACIO row as seven space-separated columns per line, ordered by
	 * num_aplicacio, then data, then hora_inici, so the expected text does not depend on insertion
	 * order.
	 */
	static String vacaRows() {
		Cursor c = Pantalla.db().rawQuery("SELECT num_aplicacio, num_vaca, data, hora_inici, data_inici, data_final, explotacion "
				+ "FROM APLICACIO ORDER BY num_aplicacio, data, hora_inici", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < 7; i++) sb.append(c.getString(i)).append(i < 6 ? " " : "\n");
		}
		return sb.toString();
	}

	/** From tab 1 to the protocol list, where the protocol is tapped; returns the list's controller. */
	static ActivityController<SelectProtocolActivity> protocolo(MainActivity main, String explotacion, String protocol) {
		View tab = Pantalla.tab(main, 1).getView();
		((EditText) tab.findViewById(R.id.editTextExplotacion)).setText(explotacion);
		tab.findViewById(R.id.buttonExplotacion).performClick();
		ActivityController<SelectProtocolActivity> controller = Robolectric.buildActivity(SelectProtocolActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		// Waits for exactly 13 protocol rows. The loop then clicks every row whose text1 equals
		// the name, so a name listed twice would be clicked twice.
		ListView list = Pantalla.rows((ListView) controller.get().findViewById(android.R.id.list), 13);
		for (int i = 0; i < 13; i++) {
			View row = list.getChildAt(i);
			if (((TextView) row.findViewById(R.id.text1)).getText().toString().equals(protocol))
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
		}
		return controller;
	}

	static DatePickerDialog picker(SelectProtocolActivity spa) {
		// The dialog fragment appears only after the protocol click has run on the main looper, so
		// the lookup is polled rather than read once.
		Pantalla.idleUntil(() -> spa.getSupportFragmentManager().findFragmentByTag("datePicker") != null);
		return (DatePickerDialog) ((SelectProtocolFragment.DatePickerFragment) spa.getSupportFragmentManager()
				.findFragmentByTag("datePicker")).getDialog();
	}

	/** From tab 1 through the protocol list, the date dialog and the cow screen. */
	static void aplica(MainActivity main, String explotacion, String protocol, String... vaques) {
		SelectProtocolActivity spa = protocolo(main, explotacion, protocol).get();
		DatePickerDialog picker = picker(spa);
		// updateDate takes a zero-based month, so 0 is the first month of the year.
		picker.updateDate(2027, 0, 10);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();

		// This intent is used both to build SelectVaquesActivity and, later, as the request in
		// receiveResult, so the result is matched to it.
		Intent toVaques = shadowOf(spa).getNextStartedActivity();
		SelectVaquesActivity sva = Pantalla.start(SelectVaquesActivity.class, toVaques);
		sva.findViewById(R.id.imageView).performClick();
		assertEquals("http://www.vetapp.example", shadowOf(sva).getNextStartedActivity().getDataString());
		EditText et = (EditText) sva.findViewById(R.id.editText);
		// Both empty cases are checked before any cow is added: adding from an empty field and
		// saving an empty list each only show a toast.
		sva.findViewById(R.id.btn_afegir).performClick();
		assertEquals("No se ha escrito nada", ShadowToast.getTextOfLatestToast());
		sva.findViewById(R.id.btn_save).performClick();
		assertEquals("No hay ninguna vaca en la lista", ShadowToast.getTextOfLatestToast());
		for (String vaca : vaques) {
			et.setText(vaca);
			sva.findViewById(R.id.btn_afegir).performClick();
		}
		// Added cows are shown joined by a comma and a space, in the order they were typed.
		assertEquals(String.join(", ", vaques), ((TextView) sva.findViewById(R.id.llistaVaques)).getText().toString());
		sva.findViewById(R.id.btn_save).performClick();
		assertTrue(sva.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(sva).getResultCode());
		shadowOf(spa).receiveResult(toVaques, Activity.RESULT_OK, shadowOf(sva).getResultIntent());
		assertTrue(spa.isFinishing());
		// The default -1 would show that the res extra was never set; the flow must return 0.
		assertEquals(0L, shadowOf(spa).getResultIntent().getLongExtra("res", -1));
	}

	@Test
	public void savesOneRowPerCowAndStepWithAlarmsForTheFirstCow() {
		MainActivity main = Pantalla.main(1);
		View tab = Pantalla.tab(main, 1).getView();
		tab.findViewById(R.id.buttonExplotacion).performClick();
		assertEquals("Introduzca el nombre de la explotación", ShadowToast.getTextOfLatestToast());
		tab.findViewById(R.id.imageView).performClick();
		assertEquals("http://www.site.example", shadowOf(main).getNextStartedActivity().getDataString());

		aplica(main, "Granja Sol", "Ovsynch 56", "A1", "B2");
		// Four steps applied to two cows give eight rows. Each cow gets its own num_aplicacio, 0
		// and 1, and one row per step at start day plus 0, 7, 9 and 10 days, with the step's hour
		// in hora_inici. Every row carries the first and last step's days in data_inici and
		// data_final.
		assertEquals("0 A1 2027-01-10 8 2027-01-10 2027-01-20 Granja Sol\n"
				+ "0 A1 2027-01-17 8 2027-01-10 2027-01-20 Granja Sol\n"
				+ "0 A1 2027-01-19 16 2027-01-10 2027-01-20 Granja Sol\n"
				+ "0 A1 2027-01-20 8 2027-01-10 2027-01-20 Granja Sol\n"
				+ "1 B2 2027-01-10 8 2027-01-10 2027-01-20 Granja Sol\n"
				+ "1 B2 2027-01-17 8 2027-01-10 2027-01-20 Granja Sol\n"
				+ "1 B2 2027-01-19 16 2027-01-10 2027-01-20 Granja Sol\n"
				+ "1 B2 2027-01-20 8 2027-01-10 2027-01-20 Granja Sol\n", vacaRows());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE));
		// There are four alarms for eight rows: one per step, not one per row.
		assertEquals(4, alarms.getScheduledAlarms().size());

		// A new MainActivity shows the explotación typed before, so the value is kept outside the
		// activity instance.
		main = Pantalla.main(1);
		assertEquals("Granja Sol", ((EditText) Pantalla.tab(main, 1).getView().findViewById(R.id.editTextExplotacion))
				.getText().toString());
		aplica(main, "Granja Sol", "G6G", "C3");
		// The next application continues the numbering: after 0 and 1, the new cow gets 2.
		assertTrue(vacaRows().contains("2 C3 2027-01-10 8"));
	}

	@Test
	public void theChosenProtocolOutlivesRecreationWithTheDatePickerOpen() {
		// The protocol is tapped and the looper runs so the date dialog is showing. The activity
		// is then recreated with the dialog open, and the new instance must still send the chosen
		// protocol when OK is pressed.
		ActivityController<SelectProtocolActivity> controller = protocolo(Pantalla.main(1), "Granja Sol", "G6G");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		SelectProtocolActivity spa = controller.recreate().get();
		Pantalla.rows((ListView) spa.findViewById(android.R.id.list), 13);
		picker(spa).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("G6G", shadowOf(spa).getNextStartedActivity().getStringExtra("protocol"));
	}

	@Test
	public void theAlarmRemindsWhileTheApplicationExists() throws Exception {
		MainActivity main = Pantalla.main(1);
		aplica(main, "Granja Sol", "Ovsynch 56", "A1");
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE))
				.peekNextScheduledAlarm();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

		// operation is the PendingIntent the app scheduled; sending it runs the receiver as the
		// alarm would.
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Notification> sent = shadowOf(nm).getAllNotifications();
		assertEquals(1, sent.size());
		assertEquals("Hoy toca Cystoreline", shadowOf(sent.get(0)).getContentText().toString());
		Intent open = shadowOf(sent.get(0).contentIntent).getSavedIntents()[0];
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		nm.cancelAll();
		// Once the application's rows are deleted, the same alarm must post nothing, so the
		// receiver has to find the rows before notifying.
		Pantalla.db().delete("APLICACIO", "num_aplicacio = ?", new String[] {"0"});
		alarm.operation.send();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void shortNamesMatchCombinedTreatmentsFirst() {
		AlarmNotificacionsVaquesReciever r = new AlarmNotificacionsVaquesReciever();
		assertEquals("Cystoreline, Prid Delta", r.checkVacuna("2 ml de Cystoreline + Inserción de Prid Delta"));
		assertEquals("Enzaprost-T, Prid Delta", r.checkVacuna("5 ml de Enzaprost-T + Retirada de Prid Delta"));
		assertEquals("Prid Delta, Syncrostim",
				r.checkVacuna("Retirada de Prid Delta (+ Syncrostim en vacas y novillas no cíclicas)"));
		assertEquals("Vigilar celo", r.checkVacuna("Vigilar celo"));
		assertEquals("Otra cosa", r.checkVacuna("Otra cosa"));
	}
}
