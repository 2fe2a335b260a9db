// Stand-in for Google Analytics' Tracker: not the real library; it keeps nothing and logs each hit.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> hit) {
		Log.i("Analytics", trackingId + " hit " + hit);
	}
}
