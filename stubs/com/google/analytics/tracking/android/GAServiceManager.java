// Stand-in for Google Analytics' dispatcher (service not rebuilt).
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
	public static GAServiceManager getInstance() {
		return new GAServiceManager();
	}

	public void setDispatchPeriod(int seconds) {
		Log.i(GoogleAnalytics.TAG, "dispatchPeriod " + seconds);
	}
}
