// Stand-in for Google Analytics (not served by any registry here): it hands out trackers that
// send nothing anywhere, so that the app's screen and event hits can run.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private GoogleAnalytics() {
	}

	/**
	 * New per call; the real one is shared.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(int configResId) {
		return new Tracker();
	}
}
