/*
 * Shared test helpers. db opens the app's database through VaquesOpenHelper, aplicacio inserts one
 * APLICACIO row, and main starts MainActivity on a given tab. idleUntil and rows poll the main
 * looper until loaders have delivered. ShadowUp replaces Activity.navigateUpTo so tests can read
 * the Up intent from a static field, which its resetter clears.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

/** Test helpers: the app's database, MainActivity on a tab, and waiting for the loaders. */
final class Pantalla {

	private Pantalla() {
	}

	/** Opens (and on first use creates) the app's database before any screen's loader does. */
	static SQLiteDatabase db() {
		// Each call builds a new helper and returns a database the caller may close.
		return new VaquesOpenHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	static void aplicacio(SQLiteDatabase db, long num, String vaca, String vacuna, String data, int hora,
			String explotacion) {
		ContentValues cv = new ContentValues();
		cv.put("num_aplicacio", num);
		cv.put("num_vaca", vaca);
		cv.put("protocol", "Ovsynch 56");
		cv.put("vacuna", vacuna);
		cv.put("aplicat", 0);
		cv.put("data", data);
		cv.put("explotacion", explotacion);
		cv.put("hora_inici", hora);
		cv.put("data_inici", data);
		cv.put("data_final", data);
		db.insert("APLICACIO", null, cv);
	}

	static MainActivity main(int tab) {
		// Opening and closing the database here creates its tables on the test thread before the
		// activity's loaders open it.
		db().close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", tab);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static Fragment tab(MainActivity main, int position) {
		// This is the tag FragmentPagerAdapter gives each page; it finds nothing until that page
		// has been created.
		return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
	}

	static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Runs the main looper, letting loader threads finish, until the condition holds. */
	static void idleUntil(BooleanSupplier condition) {
		// Gives up after 500 rounds of 10 ms, about five seconds, and then fails through the final
		// assert.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** Waits until the list shows the given number of rows, laid out. */
	static ListView rows(ListView list, int count) {
		idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		// A ListView has no children until it is measured and laid out. Doing this lets getChildAt
		// reach the rows the callers read.
		list.measure(0, 0);
		list.layout(0, 0, 480, 2000);
		return list;
	}

	/** Keeps the intent that an Up button navigates to, which Robolectric's Activity drops. */
	@Implements(Activity.class)
	public static class ShadowUp extends ShadowActivity {
		static Intent up;

		@Implementation
		protected boolean navigateUpTo(Intent upIntent) {
			// Returning true reports that navigation happened, without starting or finishing any
			// activity.
			up = upIntent;
			return true;
		}

		@Resetter
		public static void reset() {
			up = null;
		}
	}
}
