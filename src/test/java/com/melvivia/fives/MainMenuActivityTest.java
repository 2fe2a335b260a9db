/*
 * Robolectric tests for the main menu. They cover the mode spinner and its locks, the high score
 * line with rank, leaderboard and achievement buttons that sign in first, automatic score syncing
 * on sign-in, sharing, rating, and the one-time showcases. State is set up through GameState and
 * the "scores" and "tutorial" preferences before each menu is built, and results are read from
 * views, started intents and stored values.
 */
package com.melvivia.fives;

import static com.melvivia.fives.MainMenuActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.games.Achievements;
import com.google.android.gms.games.Games;

import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		// Games is reset before every test, and the tutorial is marked complete so that the menu
		// stays open.
		Games.reset();
		prefs("tutorial").edit().putBoolean("complete", true).commit();
	}

	private SharedPreferences prefs(String name) {
		return ctx.getSharedPreferences(name, 0);
	}

	private String s(int id) {
		return ctx.getString(id);
	}

	private String line(int score, String rank) {
		// Builds the expected menu line with grouped digits: line(6000, " (1)") is the high_score
		// text, then " - 6,000 (1)".
		return s(R.string.high_score) + " - " + String.format("%,d", score) + rank;
	}

	private MainMenuActivity menu() {
		MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		idle();
		return m;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void play(int games) {
		for (int i = 0; i < games; i++) GameState.addGamePlayed(ctx);
	}

	/** Expert mode open, its one-time showcases already seen. */
	private void unlock() {
		// Forty games unlock expert mode in GameState, and marking both showcases seen keeps them
		// out of the way.
		play(40);
		GameState.markExpertTipShown(ctx);
		GameState.markHeadstartIntroShown(ctx);
	}

	private void score(int score, int mode, boolean validated) {
		GameState.updateHighScore(ctx, score, mode, validated);
	}

	private void put(String key, int value) {
		prefs("scores").edit().putInt(key, value).commit();
	}

	private int storedMode() {
		return prefs("scores").getInt("selected_game_mode", -1);
	}

	private static Spinner spinner(Activity a) {
		return (Spinner) a.findViewById(R.id.gameMode);
	}

	private static String line(Activity a) {
		return ((TextView) a.findViewById(R.id.high_scores_button_text)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	private static Intent forResult(Activity a, int requestCode) {
		// Fails unless the next activity was started with the expected request code.
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(requestCode, r.requestCode);
		return r.intent;
	}

	private static String board(Activity a) {
		return forResult(a, REQUEST_LEADERBOARD).getStringExtra("leaderboard_id");
	}

	private static void assertStarted(Activity a, Class<?> type) {
		assertEquals(type.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** Whether a text view under the content view (menu, toast or showcase) shows exactly text. */
	private static boolean shows(Activity a, String text) {
		return shows(a.findViewById(android.R.id.content), text);
	}

	/**
	 * Searches the view tree depth first and stops at the first text view whose text matches
	 * exactly.
	 */
	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
			}
		}
		return false;
	}

	@Test
	public void firstRunOpensTutorialAndFinishes() {
		// Clears the flag that setUp set, so this menu is a first run.
		prefs("tutorial").edit().clear().commit();
		assertStarted(menu(), TutorialActivity.class);
	}

	@Test
	public void menuShowsStoredModeAndItsHighScore() {
		unlock();
		put("selected_game_mode", TIMED_MODE);
		score(1234, TIMED_MODE, true);
		score(99, NORMAL_MODE, true);
		MainMenuActivity m = menu();
		assertFalse(m.isFinishing());
		assertNull(next(m));
		// Spinner positions follow mode minus NORMAL_MODE, so timed is at 2. The line shows the
		// timed record, not the normal 99.
		assertEquals(2, spinner(m).getSelectedItemPosition());
		assertEquals(line(1234, ""), line(m));
	}

	@Test
	public void lockedModeFallsBackToNormalWithTip() {
		MainMenuActivity m = menu();
		assertEquals(View.GONE, m.findViewById(R.id.high_scores_button_elite).getVisibility());
		// Position 3 is limited mode, which is still locked here. The menu snaps back to normal,
		// stores that, and shows how much is left to unlock.
		spinner(m).setSelection(3);
		idle();
		assertEquals(0, spinner(m).getSelectedItemPosition());
		assertEquals(NORMAL_MODE, storedMode());
		assertTrue(shows(m, m.getTutorialText()));
	}

	@Test
	public void unlockedModeIsStoredShownAndStarted() {
		unlock();
		prefs("scores").edit().putBoolean("elite_unlocked", true).commit();
		score(2500, EXPERT_MODE, true);
		MainMenuActivity m = menu();
		View elite = m.findViewById(R.id.high_scores_button_elite);
		assertEquals(View.VISIBLE, elite.getVisibility());
		spinner(m).setSelection(1);
		idle();
		assertEquals(EXPERT_MODE, storedMode());
		// The elite button shows only in normal mode, even with elite_unlocked set.
		assertEquals(View.GONE, elite.getVisibility());
		assertEquals(line(2500, ""), line(m));
		click(m, R.id.start_game);
		Intent game = next(m);
		assertEquals(GameScreenActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(EXPERT_MODE, game.getIntExtra("game_mode", 0));
		assertTrue(m.isFinishing());
	}

	@Test
	public void highScoresSignsInThenOpensModeBoard() {
		unlock();
		put("selected_game_mode", LIMITED_MODE);
		server(R.string.limited_leaderboard_id, 300);
		ActivityController<MainMenuActivity> c = Robolectric.buildActivity(MainMenuActivity.class).setup();
		MainMenuActivity m = c.get();
		// The first press signs in and opens the board in one step. A second press opens it again
		// directly.
		assertFalse(m.isSignedIn());
		click(m, R.id.high_scores_button);
		assertTrue(m.isSignedIn());
		assertEquals(s(R.string.limited_leaderboard_id), board(m));
		click(m, R.id.high_scores_button);
		assertEquals(s(R.string.limited_leaderboard_id), board(m));
		// Back from the board, the menu reconnects: it syncs ranks and opens no board again.
		c.pause().stop().restart().start().resume();
		idle();
		assertNull(shadowOf(m).getNextStartedActivityForResult());
		assertEquals(line(300, " (1)"), line(m));
	}

	@Test
	public void eliteButtonOpensEliteBoard() {
		prefs("scores").edit().putBoolean("elite_unlocked", true).commit();
		MainMenuActivity m = menu();
		m.beginUserInitiatedSignIn();
		click(m, R.id.high_scores_button_elite);
		assertEquals(s(R.string.elite_leaderboard_id), board(m));
	}

	@Test
	public void achievementsSignInThenOpen() {
		// Only the intent's action is compared.
		String show = Games.Achievements.getAchievementsIntent(null).getAction();
		MainMenuActivity m = menu();
		click(m, R.id.achievements_button);
		assertTrue(m.isSignedIn());
		assertEquals(show, forResult(m, REQUEST_ACHIEVEMENTS).getAction());
		click(m, R.id.achievements_button);
		assertEquals(show, forResult(m, REQUEST_ACHIEVEMENTS).getAction());
	}

	@Test
	public void longPressUnlocksLadderOfExactHighPiece() {
		put("high_piece", 100);
		MainMenuActivity m = menu();
		m.beginUserInitiatedSignIn();
		View button = m.findViewById(R.id.achievements_button);
		// A high piece of 100 unlocks nothing. 640 unlocks the six achievements from six_forty
		// down to dubs and shows the sync toast.
		assertTrue(button.performLongClick());
		assertTrue(Achievements.getUnlocked().isEmpty());
		put("high_piece", 640);
		button.performLongClick();
		Set<String> want = new HashSet<>();
		for (int id : new int[] { R.string.achievement_six_forty, R.string.achievement_three_twenty,
				R.string.achievement_one_sixty, R.string.achievement_eighty, R.string.achievement_quads,
				R.string.achievement_dubs }) {
			want.add(s(id));
		}
		assertEquals(want, new HashSet<>(Achievements.getUnlocked()));
		assertTrue(shows(m, s(R.string.force_sync_achievement_toast)));
	}

	/** Signs in once, so the stand-in signs the next menu in by itself in onStart. */
	private void signInOnce() {
		menu().beginUserInitiatedSignIn();
	}

	private void server(int board, long score) {
		Games.Leaderboards.submitScore(null, s(board), score);
	}

	private long serverScore(MainMenuActivity m, int board) {
		// Stays -1 if the callback has not run by the time the call returns.
		long[] out = { -1 };
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(m.getApiClient(), s(board), 2, 0)
				.setResultCallback(r -> out[0] = r.getScore().getRawScore());
		return out[0];
	}

	@Test
	public void autoSignInSubmitsHigherValidatedLocalScore() {
		// The validated local 6000 beats the server's 4000, so signing in submits it.
		score(6000, NORMAL_MODE, true);
		signInOnce();
		server(R.string.normal_leaderboard_id, 4000);
		MainMenuActivity m = menu();
		assertTrue(m.isSignedIn());
		assertEquals(6000, serverScore(m, R.string.normal_leaderboard_id));
		assertEquals(line(6000, ""), line(m));
	}

	@Test
	public void autoSignInShowsRankAndStoresServerScore() {
		score(6000, NORMAL_MODE, true);
		signInOnce();
		// Equal scores show the rank. The server's headstart 7000 is copied into the local high
		// score.
		server(R.string.normal_leaderboard_id, 6000);
		server(R.string.headstart_leaderboard_id, 7000);
		MainMenuActivity m = menu();
		assertEquals(line(6000, " (1)"), line(m));
		assertEquals(7000, GameState.getHighScore(ctx, HEADSTART_MODE));
	}

	@Test
	public void autoSignInCountsUnvalidatedLocalScoreAsZero() {
		// An unvalidated local score counts as 0, so the server keeps 4000. The line still shows
		// the local 9000, with the rank.
		score(9000, NORMAL_MODE, false);
		signInOnce();
		server(R.string.normal_leaderboard_id, 4000);
		MainMenuActivity m = menu();
		assertEquals(4000, serverScore(m, R.string.normal_leaderboard_id));
		assertEquals(line(9000, " (1)"), line(m));
	}

	private String shared(Activity a) {
		click(a, R.id.share_button);
		Intent send = next(a);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	@Test
	public void shareTextFollowsBestScore() {
		MainMenuActivity m = menu();
		assertEquals(s(R.string.check_out_fives_for_android_free_) + " http://share.example/app", shared(m));
		score(5000, NORMAL_MODE, true);
		score(6000, EXPERT_MODE, true);
		assertEquals(String.format(s(R.string.share_score_expert), "6,000"), shared(m));
		score(6000, NORMAL_MODE, true);
		assertEquals(String.format(s(R.string.share_score_normal), "6,000"), shared(m));
	}

	@Test
	public void rateOpensStoreElseWebPage() {
		MainMenuActivity m = menu();
		click(m, R.id.rate_button);
		assertEquals("market://details?id=com.melvivia.fives", next(m).getDataString());
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://play.google.com/store/apps/details?id=com.melvivia.fives"));
		// Once activities are checked, the store intent no longer resolves, so the button falls
		// back to the web page. It starts only that one.
		shadowOf(ctx.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		click(m, R.id.rate_button);
		assertEquals(web.getData(), next(m).getData());
		assertNull(next(m));
	}

	@Test
	public void tutorialMenuItemReopensTutorial() {
		MainMenuActivity m = menu();
		RoboMenu options = new RoboMenu(m);
		assertTrue(m.onCreateOptionsMenu(options));
		assertTrue(m.onOptionsItemSelected(options.findItem(R.id.tutorial)));
		assertStarted(m, TutorialActivity.class);
	}

	@Test
	public void expertTipAndHeadStartIntroShowOnce() {
		// The first menu after the 40-game unlock shows the tip and intro, marks them seen and
		// selects headstart at position 4. A second menu shows neither but keeps position 4.
		play(40);
		String[] texts = { s(R.string.change_game_modes), s(R.string.expert_tutorial_text),
				s(R.string.showcase_headstart_intro_header), s(R.string.showcase_headstart_intro_description) };
		MainMenuActivity m = menu();
		for (String t : texts) assertTrue(t, shows(m, t));
		assertTrue(GameState.showedExpertTip(ctx));
		assertTrue(GameState.showedHeadStartIntro(ctx));
		assertEquals(4, spinner(m).getSelectedItemPosition());
		assertEquals(HEADSTART_MODE, storedMode());
		MainMenuActivity again = menu();
		for (String t : texts) assertFalse(t, shows(again, t));
		assertEquals(4, spinner(again).getSelectedItemPosition());
	}

	@Test
	public void tutorialTextCountsWhatIsLeft() {
		MainMenuActivity m = menu();
		String games = s(R.string.games);
		// At 5 games, 35 games are left, or 15 games plus 5,000 points. At 12 games with 5,000,
		// only 8 games are left. After clearing, 39 games leave 1, worded with the singular game
		// string.
		play(5);
		assertEquals(String.format(s(R.string.unlock_expert_games_and_points_or), 35, games, 15, games, "5,000"),
				m.getTutorialText());
		play(7);
		score(5000, NORMAL_MODE, true);
		assertEquals(String.format(s(R.string.unlock_expert_games), 8, games), m.getTutorialText());
		prefs("scores").edit().clear().commit();
		play(39);
		assertEquals(String.format(s(R.string.unlock_expert_games_and_points), 1, s(R.string.game), "5,000"),
				m.getTutorialText());
	}
}
