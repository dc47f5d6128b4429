// Stand-in for a Google Analytics tracker (service not rebuilt): logs each hit.
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {
	public void sendView(String page) {
		Log.i(GoogleAnalytics.TAG, "view " + page);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		Log.i(GoogleAnalytics.TAG, "event " + category + "," + action + "," + label + "," + value);
	}
}
