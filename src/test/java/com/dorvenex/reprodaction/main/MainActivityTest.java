package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabsAndTheTabExtraPicksOne() {
		MainActivity main = Pantalla.main(0);
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals(0, main.mViewPager.getCurrentItem());
		assertTrue(Pantalla.tab(main, 0) instanceof HoyFragment);
		assertTrue(Pantalla.tab(main, 1) instanceof AplicarProtocoloFragment);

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
