package com.melvivia.fives;

import android.content.Context;
import android.content.SharedPreferences;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Static access to the "scores" preferences: games played, high scores and their hashes,
 * one-time tips, undos, randomizers and highest pieces.
 */
public class GameState {
	private static final String SALT = "f1v3s-5c0r3-s4lt";

	private static SharedPreferences prefs(Context c) {
		return c.getSharedPreferences("scores", Context.MODE_PRIVATE);
	}

	private static int getInt(Context c, String key) {
		return prefs(c).getInt(key, 0);
	}

	private static void putInt(Context c, String key, int value) {
		prefs(c).edit().putInt(key, value).commit();
	}

	private static boolean getFlag(Context c, String key) {
		return prefs(c).getBoolean(key, false);
	}

	private static void setFlag(Context c, String key) {
		prefs(c).edit().putBoolean(key, true).commit();
	}

	public static int getGamesPlayed(Context c) {
		return getInt(c, "games_played");
	}

	public static void addGamePlayed(Context c) {
		putInt(c, "games_played", getGamesPlayed(c) + 1);
	}

	public static int getHighScore(Context c, int mode) {
		return getInt(c, "high_score_" + mode);
	}

	/**
	 * Stores score if it beats the mode's record. Only a validated score also gets its hash
	 * stored, so an unvalidated one fails the check in getHighestLocalValidated.
	 */
	public static void updateHighScore(Context c, int score, int mode, boolean validated) {
		if (score <= getHighScore(c, mode)) return;
		SharedPreferences.Editor editor = prefs(c).edit();
		editor.putInt("high_score_" + mode, score);
		if (validated) {
			editor.putString("high_score_hash_" + mode, getSaltedMd5(String.valueOf(score)));
		}
		editor.commit();
	}

	public static String getSaltedMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest((text + SALT).getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public static String getHighScoreHash(Context c, int mode) {
		return prefs(c).getString("high_score_hash_" + mode, "");
	}

	/** Unlocked at 40 games, or at 20 games with a normal high score of 5,000. */
	public static boolean unlockedExpertMode(Context c) {
		int games = getGamesPlayed(c);
		return games >= 40 || (games >= 20 && getHighScore(c, MainMenuActivity.NORMAL_MODE) >= 5000);
	}

	public static boolean showedExpertTip(Context c) {
		return getFlag(c, "showed_expert_tip");
	}

	public static void markExpertTipShown(Context c) {
		setFlag(c, "showed_expert_tip");
	}

	public static boolean showedHeadStartIntro(Context c) {
		return getFlag(c, "showed_headstart_intro");
	}

	public static void markHeadstartIntroShown(Context c) {
		setFlag(c, "showed_headstart_intro");
	}

	public static int getUndoCount(Context c) {
		return getInt(c, "undo_count");
	}

	public static void addUndos(Context c, int n) {
		putInt(c, "undo_count", getUndoCount(c) + n);
	}

	public static int getRegenCount(Context c) {
		return getInt(c, "regen_count");
	}

	public static void addRegens(Context c, int n) {
		putInt(c, "regen_count", getRegenCount(c) + n);
	}

	/** Timed and limited games keep their own records; all other modes share "high_piece". */
	public static void updateHighPiece(Context c, int piece, int mode) {
		String key = mode == MainMenuActivity.TIMED_MODE ? "high_piece_timed"
				: mode == MainMenuActivity.LIMITED_MODE ? "high_piece_limited" : "high_piece";
		if (piece > getInt(c, key)) {
			putInt(c, key, piece);
		}
	}
}
