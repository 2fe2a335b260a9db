// Stand-in for Google Analytics' EasyTracker: not the real library; it keeps nothing and logs each hit and activity start/stop.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public final class EasyTracker extends Tracker {
	private EasyTracker() {
		super("EasyTracker");
	}

	public static EasyTracker getInstance(Context context) {
		return new EasyTracker();
	}

	public void activityStart(Activity activity) {
		Log.i("Analytics", "activityStart " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		Log.i("Analytics", "activityStop " + activity.getClass().getSimpleName());
	}
}
