package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsWithFourTabsAndTheTabExtraPicksOne() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(4, main.getSupportActionBar().getTabCount());
		assertEquals("Hoy", main.getSupportActionBar().getTabAt(0).getText());
		assertEquals(0, main.mViewPager.getCurrentItem());

		Intent intent = new Intent(RobolectricTestRunner.class.getName()).putExtra("tab", 3);
		intent.setClassName("com.dorvenex.reprodaction.main", MainActivity.class.getName());
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(3, main.mViewPager.getCurrentItem());
		assertEquals(3, main.getSupportActionBar().getSelectedNavigationIndex());
		assertTrue(main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":3")
				instanceof InfoProtocolosFragment);
	}
}
