/*
 * Starts MainActivity as a launcher would on a new install. It checks the tabs, the tab extra and
 * SelectProtocolActivity's Up button. An exception on a loader thread does not fail a test by
 * itself, so the test collects such exceptions through a default uncaught-exception handler and
 * asserts that none arrived.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.widget.CursorAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsOnANewInstallWithFourTabsAndTheTabExtraPicksOne() {
		List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is installed before the activity starts, so a failure in any background load
		// is caught. It is restored in finally, so later tests keep the previous handler.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> errors.add(e));
		MainActivity main;
		try {
			// Unlike Pantalla.main, this does not open the database first, so the loaders are the
			// first to create it, possibly on several threads at once.
			main = Robolectric.buildActivity(MainActivity.class, Intent.makeMainActivity(
					new ComponentName(RuntimeEnvironment.getApplication(), MainActivity.class))).setup().get();
			CursorAdapter hoy = (CursorAdapter) ((HoyFragment) Pantalla.tab(main, 0)).getListAdapter();
			// Waits for the day view's cursor and for every load's thread to finish.
			Pantalla.idleUntil(() -> hoy.getCursor() != null && Thread.getAllStackTraces().values().stream()
					.noneMatch(stack -> Arrays.toString(stack).contains("loadInBackground")));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals(Collections.emptyList(), errors);
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals(0, main.mViewPager.getCurrentItem());
		assertTrue(Pantalla.tab(main, 1) instanceof AplicarProtocoloFragment);

		// With the extra 3, both the pager and the selected tab end on 3, which shows the page
		// listener keeps them in step.
		main = Pantalla.main(3);
		assertEquals(3, main.mViewPager.getCurrentItem());
		assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(Pantalla.tab(main, 2) instanceof ProtocolosGuardadosFragment);
		assertTrue(Pantalla.tab(main, 3) instanceof InfoProtocolosFragment);

		SelectProtocolActivity spa = Pantalla.start(SelectProtocolActivity.class,
				new Intent(main, SelectProtocolActivity.class).putExtra("num", 1));
		spa.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), Pantalla.ShadowUp.up.getComponent().getClassName());
		assertEquals(1, Pantalla.ShadowUp.up.getIntExtra("tab", 0));
	}
}
