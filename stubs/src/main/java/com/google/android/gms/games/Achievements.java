// Stand-in for Google Play Games' achievements API: not the real library; unlocked ids are kept in this process (see Games).
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.Set;

public final class Achievements {
	Achievements() {
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
	}

	public void unlock(GoogleApiClient client, String id) {
		Games.unlocked.add(id);
		Log.i("PlayGames", "Unlocked achievement " + id);
	}

	/** The ids unlocked so far, in unlock order. */
	public static Set<String> getUnlocked() {
		return Collections.unmodifiableSet(Games.unlocked);
	}
}
