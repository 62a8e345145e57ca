package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
	}
}
