/*
 * Application subclass whose synchronized getTracker returns a new analytics tracker, configured
 * from R.xml.analytics, on each call.
 */
package com.dorvenex.reprodaction.main;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class ReprodAction extends Application{
	  synchronized Tracker getTracker() {
		  GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		    return analytics.newTracker(R.xml.analytics);
	  }
}
