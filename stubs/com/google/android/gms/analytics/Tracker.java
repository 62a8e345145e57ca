// Stand-in for Google Analytics' Tracker: it drops the screen name and every hit.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker() {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> hit) {
	}
}
