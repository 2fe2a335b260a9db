// Stand-in for Google Analytics' GoogleAnalytics: not the real library; it hands out logging trackers.
package com.google.analytics.tracking.android;

import android.content.Context;

public final class GoogleAnalytics {
	private GoogleAnalytics() {
	}

	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker getTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
