// Stand-in for Google Analytics (service not rebuilt).
package com.google.analytics.tracking.android;

import android.content.Context;

public class GoogleAnalytics {
	static final String TAG = "GoogleAnalytics";

	/**
	 * Gives a new object on each call in this stub, unlike the library, which returns one shared
	 * instance.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker();
	}
}
