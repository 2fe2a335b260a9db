/*
 * Unit tests for GameState's expert-unlock thresholds, and for the menu reading only scores whose
 * stored hash matches.
 */
package com.melvivia.fives;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameStateTest {
	private final Context context = RuntimeEnvironment.getApplication();

	private void play(int games) {
		for (int i = 0; i < games; i++) GameState.addGamePlayed(context);
	}

	private void score(int score, int mode, boolean validated) {
		GameState.updateHighScore(context, score, mode, validated);
	}

	@Test
	public void unlocksAtFortyGames() {
		play(39);
		assertFalse(GameState.unlockedExpertMode(context));
		play(1);
		assertTrue(GameState.unlockedExpertMode(context));
	}

	@Test
	public void unlocksAtTwentyGamesWithFiveThousand() {
		score(5000, MainMenuActivity.NORMAL_MODE, true);
		play(19);
		assertFalse(GameState.unlockedExpertMode(context));
		play(1);
		assertTrue(GameState.unlockedExpertMode(context));
	}

	/**
	 * Twenty games need a normal high score of at least 5000, and 4999 misses by one.
	 */
	@Test
	public void staysLockedAtTwentyGamesWith4999() {
		score(4999, MainMenuActivity.NORMAL_MODE, true);
		play(20);
		assertFalse(GameState.unlockedExpertMode(context));
	}

	@Test
	public void onlyValidatedScoresCount() {
		// The tutorial flag keeps the menu from leaving for the tutorial.
		context.getSharedPreferences("tutorial", 0).edit().putBoolean("complete", true).commit();
		score(1234, MainMenuActivity.NORMAL_MODE, true);
		// The unvalidated timed score is stored with no hash, so it reads as 0.
		score(4321, MainMenuActivity.TIMED_MODE, false);
		score(100, MainMenuActivity.EXPERT_MODE, true);
		// 200 replaces 100 as the expert score but keeps the hash of 100, so the check fails and
		// expert also reads as 0.
		score(200, MainMenuActivity.EXPERT_MODE, false);
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		assertEquals(1234, menu.getHighestLocalValidated(MainMenuActivity.NORMAL_MODE));
		assertEquals(0, menu.getHighestLocalValidated(MainMenuActivity.TIMED_MODE));
		assertEquals(0, menu.getHighestLocalValidated(MainMenuActivity.EXPERT_MODE));
	}
}
