/*
 * Opens InfoActivity from MainActivity's menu and checks its three image links, the terms dialog
 * and the Up button. Each image click must start an ACTION_VIEW intent with its own address, read
 * back in the same order as the images array.
 */
package com.dorvenex.reprodaction.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class InfoActivityTest {

	@Test
	public void opensFromTheMenuWithItsLinksAndTerms() {
		MainActivity main = Pantalla.main(0);
		shadowOf(main).clickMenuItem(R.id.action_info);
		Intent toInfo = shadowOf(main).getNextStartedActivity();
		assertEquals(InfoActivity.class.getName(), toInfo.getComponent().getClassName());

		InfoActivity info = Pantalla.start(InfoActivity.class, toInfo);
		int[] images = {R.id.imageView, R.id.imageView2, R.id.imageView4};
		String[] urls = {"http://www.product.example", "http://www.vendor.example", "http://www.developer.example"};
		for (int i = 0; i < images.length; i++) {
			info.findViewById(images[i]).performClick();
			Intent link = shadowOf(info).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, link.getAction());
			assertEquals(urls[i], link.getDataString());
		}

		info.findViewById(R.id.imageView3).performClick();
		// The dialog fragment is committed through a transaction, so the looper runs before the
		// dialog is looked up by its "info" tag.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog terms = (AlertDialog) ((DialogFragment) info.getSupportFragmentManager().findFragmentByTag("info")).getDialog();
		assertEquals(info.getString(R.string.terms_and_conditions),
				((TextView) terms.findViewById(android.R.id.message)).getText().toString());

		// Pantalla.ShadowUp catches Up and records the intent instead of navigating.
		info.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertEquals(MainActivity.class.getName(), Pantalla.ShadowUp.up.getComponent().getClassName());
	}
}
