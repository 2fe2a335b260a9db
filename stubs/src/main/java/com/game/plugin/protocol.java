// Stand-in for a game-box plugin's protocol hook: not the real library; it only logs the call.
package com.game.plugin;

import android.app.Activity;
import android.util.Log;

public final class protocol {
	private protocol() {
	}

	public static void r(Activity activity) {
		Log.i("GamePlugin", "protocol.r " + activity.getClass().getSimpleName());
	}
}
