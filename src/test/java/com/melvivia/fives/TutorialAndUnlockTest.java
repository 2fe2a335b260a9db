/*
 * Drives the tutorial and the expert-unlock screens through their continue button under
 * Robolectric. Each test checks the text on each page, the stored tutorial flag, the undo and
 * randomizer counts, and the game screen that is started at the end. The helpers read views by
 * resource id and click continue_button. assertGame checks three things: the next started activity
 * is GameScreenActivity, it carries the expected board_size extra, and the source activity is
 * finishing.
 */
package com.melvivia.fives;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TutorialAndUnlockTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void assertText(Activity a, int id, int string) {
		assertEquals(ctx.getString(string), text(a, id));
	}

	private static void proceed(Activity a) {
		a.findViewById(R.id.continue_button).performClick();
	}

	private static void assertGame(Activity a, int boardSize) {
		Intent game = shadowOf(a).getNextStartedActivity();
		assertEquals(GameScreenActivity.class.getName(), game.getComponent().getClassName());
		// A missing extra reads as 0, which neither caller expects (4 and 5), so a launch without
		// board_size fails here.
		assertEquals(boardSize, game.getIntExtra("board_size", 0));
		assertTrue(a.isFinishing());
	}

	private boolean tutorialComplete() {
		return ctx.getSharedPreferences("tutorial", 0).getBoolean("complete", false);
	}

	@Test
	public void tutorialEndsInFourByFourGame() {
		TutorialActivity t = Robolectric.buildActivity(TutorialActivity.class).setup().get();
		assertText(t, R.id.tutorialText, R.string.welcome_to_fives);
		// Five clicks lead from the welcome page to the last tutorial page. The sixth click,
		// below, is the one that completes it.
		for (int i = 0; i < 5; i++) proceed(t);
		assertText(t, R.id.continue_button, R.string.let_s_play_);
		assertText(t, R.id.tutorialText, R.string.get_the_highest_numbers_you_can_);
		assertFalse(tutorialComplete());
		// Nothing has been started yet, so both the stored flag and the game launch must come from
		// the final click alone.
		assertNull(shadowOf(t).getNextStartedActivity());
		proceed(t);
		assertTrue(tutorialComplete());
		assertGame(t, 4);
	}

	@Test
	public void unlockStagesTopUpAndStartFiveByFive() {
		// Starting with 2 undos shows two things. The third page leaves the count alone, and the
		// fourth page sets it to 5 rather than adding 5, which would give 7.
		GameState.addUndos(ctx, 2);
		UnlockExpertActivity u = Robolectric.buildActivity(UnlockExpertActivity.class).setup().get();
		assertText(u, R.id.tutorialText, R.string.you_have_unlocked_expert_mode_);
		proceed(u);
		assertText(u, R.id.tutorialText, R.string.a_new_game_board_is_now_available_to_you_);
		proceed(u);
		assertText(u, R.id.tutorialText, R.string.you_have_also_unlocked_timed_mode_);
		assertEquals(2, GameState.getUndoCount(ctx));
		proceed(u);
		assertText(u, R.id.tutorialText, R.string.you_have_earned_5_undos_and_randomizers_);
		assertText(u, R.id.continue_button, R.string.play_expert_mode);
		assertEquals(5, GameState.getUndoCount(ctx));
		assertEquals(5, GameState.getRegenCount(ctx));
		assertNull(shadowOf(u).getNextStartedActivity());
		proceed(u);
		assertGame(u, 5);
	}

	@Test
	public void unlockShareSendsScreenshot() {
		UnlockExpertActivity u = Robolectric.buildActivity(UnlockExpertActivity.class).setup().get();
		u.findViewById(R.id.share_expert_button).performClick();
		Intent send = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		assertEquals(ctx.getString(R.string.i_unlocked_expert_mode_in_fives_for_android_) + " http://share.example/game",
				send.getStringExtra(Intent.EXTRA_TEXT));
		Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream Uri is read as a file path and must name a non-empty file, so the screenshot
		// has to be written before the send intent is started.
		assertTrue(new File(image.getPath()).length() > 0);
	}
}
