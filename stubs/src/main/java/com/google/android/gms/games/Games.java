// Stand-in for Google Play Games' Games entry point: not the real library; no server, the best score per leaderboard and the unlocked achievements are kept in this process.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	static final Map<String, Long> scores = new HashMap<>();
	static final Set<String> unlocked = new LinkedHashSet<>();

	public static final Leaderboards Leaderboards = new Leaderboards() {
		@Override
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboard_id", leaderboardId);
		}

		@Override
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			scores.merge(leaderboardId, score, Math::max);
		}

		@Override
		public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client,
				String leaderboardId, int span, int collection) {
			final Status status = new Status(client.isConnected() ? null : "client not connected");
			// span and collection are ignored, so one best score comes back for every span and
			// collection. Play Games keeps a separate score per time span, such as daily or
			// all-time.
			Long best = client.isConnected() ? scores.get(leaderboardId) : null;
			final LeaderboardScore score = best == null ? null : new LeaderboardScore(best);
			return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult() {
				@Override
				public Status getStatus() {
					return status;
				}

				@Override
				public LeaderboardScore getScore() {
					return score;
				}
			});
		}
	};

	public static final Achievements Achievements = new Achievements();

	private Games() {
	}

	/** Forgets every kept score and unlocked achievement. */
	public static void reset() {
		scores.clear();
		unlocked.clear();
	}
}
