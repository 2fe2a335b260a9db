// Stand-in for the Google Play Games sign-in helper activity: not the real library; no sign-in service, it signs in one local player at once.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends Activity {
	private static final String KEY = "signed_in";
	private final GoogleApiClient client = new GoogleApiClient();

	/** Every client is served by the one local player, so the choice is ignored. */
	public void setRequestedClients(int clients) {
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	public void beginUserInitiatedSignIn() {
		client.connect();
		prefs().edit().putBoolean(KEY, true).commit();
		onSignInSucceeded();
	}

	public void signOut() {
		client.disconnect();
		prefs().edit().putBoolean(KEY, false).commit();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();

	@Override
	protected void onStart() {
		super.onStart();
		if (!client.isConnected() && prefs().getBoolean(KEY, false)) {
			beginUserInitiatedSignIn();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		client.disconnect();
	}

	private SharedPreferences prefs() {
		return getSharedPreferences("play_games_stand_in", MODE_PRIVATE);
	}
}
