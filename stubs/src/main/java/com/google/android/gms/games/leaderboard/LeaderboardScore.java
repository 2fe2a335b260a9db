// Stand-in for Google Play Games' LeaderboardScore: not the real library; the one local player's best score, so always ranked first.
package com.google.android.gms.games.leaderboard;

public final class LeaderboardScore {
	private final long rawScore;

	public LeaderboardScore(long rawScore) {
		this.rawScore = rawScore;
	}

	public long getRawScore() {
		return rawScore;
	}

	public long getRank() {
		return 1;
	}

	public String getDisplayRank() {
		return "1";
	}
}
