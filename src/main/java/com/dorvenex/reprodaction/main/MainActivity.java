/*
 * Keeps a tab bar and a ViewPager on the same index: choosing a tab moves the pager through
 * onTabSelected, and swiping the pager selects the tab through the page listener.
 * SectionsPagerAdapter creates one fragment per entry of TITOLS. The FragmentManager tags each
 * fragment with the pager id and its position, and onDialogPositiveClick uses that tag to reach
 * the fragment at position 2. The options menu opens InfoActivity.
 */
package com.dorvenex.reprodaction.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Four tabs over a ViewPager: 0 the day's treatments, 1 apply a protocol, 2 the active protocols,
 * 3 the protocol list. The "tab" extra picks the tab it opens on.
 */
public class MainActivity extends ActionBarActivity implements ActionBar.TabListener,
		ProtocolosGuardadosFragment.EsborraProtocolFragment.EsborraProtocolListener {

	/**
	 * getCount takes the page count from this array's length, so a title added here without a case
	 * in getItem gets an InfoProtocolosFragment through the default branch.
	 */
	static final String[] TITOLS = {"Hoy", "Aplicar", "Activos", "Protocolos"};
	ViewPager mViewPager;
	private String tabHoy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
		// Without this listener, swiping would leave the highlighted tab on the previous page.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				actionBar.setSelectedNavigationItem(position);
			}
		});

		// Adding the first tab to an empty bar selects it and calls onTabSelected, which moves the
		// pager to 0. That is why the intent's tab is applied only after the loop.
		for (String titol : TITOLS) {
			actionBar.addTab(actionBar.newTab().setText(titol).setTabListener(this));
		}
		// A missing extra gives 0. ViewPager clamps values outside 0 to 3 to the nearest page, and
		// onPageSelected then selects the matching tab.
		mViewPager.setCurrentItem(getIntent().getIntExtra("tab", 0));
	}

	public void setTabHoy(String tag) {
		tabHoy = tag;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_info) {
			startActivity(new Intent(this, InfoActivity.class));
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// This also runs when the page listener selects the tab. Setting the item the pager
		// already shows does not fire onPageSelected again, so the two callbacks don't loop.
		mViewPager.setCurrentItem(tab.getPosition());
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onDialogPositiveClick(DialogFragment dialog) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>".
		ProtocolosGuardadosFragment pgf = (ProtocolosGuardadosFragment) getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2");
		// The positive answer of the delete dialog is handed to the page at position 2, which
		// getItem builds as ProtocolosGuardadosFragment.
		pgf.positiveClick();
	}

	@Override
	public void onDialogNegativeClick(DialogFragment dialog) {
	}

	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * FragmentPagerAdapter calls this only when no fragment is stored under the page's tag.
		 * After recreation, the restored fragments are reused instead of new ones being built.
		 */
		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new HoyFragment();
			case 1:
				return new AplicarProtocoloFragment();
			case 2:
				return new ProtocolosGuardadosFragment();
			default:
				return new InfoProtocolosFragment();
			}
		}

		@Override
		public int getCount() {
			return TITOLS.length;
		}
	}
}
