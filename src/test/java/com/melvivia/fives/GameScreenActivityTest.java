/*
 * Robolectric tests that drive the game screen through intents, simulated swipes and clicks. Since
 * new pieces land on random cells, tests set board and nextPiece directly to get known positions.
 * assertBoard then allows for the one randomly placed piece. Results are checked both on the views
 * and in the stored preferences.
 */
package com.melvivia.fives;

import static com.melvivia.fives.GameScreenActivity.LEFT;
import static com.melvivia.fives.GameScreenActivity.RIGHT;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import com.google.android.gms.games.Games;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameScreenActivityTest {
	/**
	 * Robolectric gives each test a fresh application, so stored counts such as games played start
	 * at zero.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();
	private GameScreenActivity a;

	private void start(String key, int value) {
		// setup runs the activity through creation and resume, so newGame has already filled a
		// board.
		a = Robolectric.buildActivity(GameScreenActivity.class,
				new Intent(ctx, GameScreenActivity.class).putExtra(key, value)).setup().get();
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Only the down and up positions decide the direction. The moves in between follow a straight
	 * path like a real swipe.
	 */
	private void swipe(float dx, float dy) {
		View grid = a.findViewById(R.id.game_grid);
		long t = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 60, 0));
		for (int i = 1; i < 4; i++) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 60 + dx * i / 4, 60 + dy * i / 4, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 60 + dx, 60 + dy, 0));
	}

	// the board equals want except for one cell, empty in want, now holding the placed piece
	private void assertBoard(int[][] want, int placed) {
		int extra = 0;
		for (int r = 0; r < want.length; r++) for (int c = 0; c < want.length; c++) {
			if (a.board[r][c] != want[r][c]) {
				assertEquals(0, want[r][c]);
				assertEquals(placed, a.board[r][c]);
				extra++;
			}
		}
		// move places exactly one piece, so exactly one cell may differ.
		assertEquals(1, extra);
	}

	// 2s everywhere but an empty top-left cell and high bottom-right: a left swipe ends the game
	private void lastMove(int high) {
		// Sliding left moves row 0 from 0 2 2 2 to 2 2 2 0, since 2 and 2 don't combine. The
		// placed 2 fills the only gap. With no neighbours that combine, canMove fails and the game
		// ends with no points added.
		for (int[] row : a.board) Arrays.fill(row, 2);
		a.board[0][0] = 0;
		a.board[a.size - 1][a.size - 1] = high;
		a.nextPiece = 2;
		swipe(-100, 0);
		assertTrue(a.gameOver);
	}

	@Test
	public void swipesCombineByTheRules() {
		start("game_mode", MainMenuActivity.NORMAL_MODE);
		a.board = new int[][] { { 2, 3, 0, 0 }, { 5, 5, 5, 5 }, { 2, 0, 2, 0 }, { 3, 3, 0, 0 } };
		a.nextPiece = 3;
		swipe(-100, 10);
		assertBoard(new int[][] { { 5, 0, 0, 0 }, { 10, 10, 0, 0 }, { 2, 2, 0, 0 }, { 3, 3, 0, 0 } }, 3);
		assertEquals(25, a.score);
		assertEquals("Score: 25", text(R.id.gameText));
		assertEquals("10", ((TextView) ((android.view.ViewGroup) a.findViewById(R.id.game_grid)).getChildAt(4)).getText());

		a.board = new int[][] { { 0, 0, 0, 0 }, { 3, 0, 0, 0 }, { 0, 0, 0, 0 }, { 2, 0, 0, 0 } };
		a.nextPiece = 2;
		// Mostly upward, so column 0 packs 3 then 2 into 5.
		swipe(5, -120);
		assertBoard(new int[][] { { 5, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } }, 2);

		a.board = new int[][] { { 2, 2, 0, 0 }, { 3, 3, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
		// 10 px is under the 30 px threshold, so nothing moves. move(LEFT) on an already packed
		// board returns false and leaves moves at 2.
		swipe(-10, 0);
		assertFalse(a.move(LEFT));
		assertArrayEquals(new int[] { 3, 3, 0, 0 }, a.board[1]);
		assertEquals(2, a.moves);
		assertEquals(30, a.score);
	}

	@Test
	public void finishedGameRecordsScoresAndOffersPlayAgain() {
		start("game_mode", MainMenuActivity.NORMAL_MODE);
		// The score is set just before the final move, which adds no points. 1234 becomes the
		// validated high score, and piece 1280 sets elite_unlocked.
		a.score = 1234;
		lastMove(1280);
		assertEquals("Game over! Final score: 1,234", text(R.id.gameText));
		assertEquals(1, GameState.getGamesPlayed(ctx));
		assertEquals(1234, GameState.getHighScore(ctx, MainMenuActivity.NORMAL_MODE));
		assertEquals(GameState.getSaltedMd5("1234"), GameState.getHighScoreHash(ctx, MainMenuActivity.NORMAL_MODE));
		assertEquals(1280, ctx.getSharedPreferences("scores", 0).getInt("high_piece", 0));
		assertTrue(ctx.getSharedPreferences("scores", 0).getBoolean("elite_unlocked", false));
		assertFalse(a.move(RIGHT));

		click(R.id.play_again);
		assertFalse(a.gameOver);
		assertEquals(0, a.score);
		// A normal new game starts with two pieces.
		assertEquals(2, Arrays.stream(a.board).flatMapToInt(Arrays::stream).filter(v -> v > 0).count());
		assertEquals(View.GONE, a.findViewById(R.id.play_again).getVisibility());
		lastMove(2);
		click(R.id.game_main_menu_button);
		assertEquals(MainMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/**
	 * Idles the main looper so the menu's posted work has run before its line is read.
	 */
	private String menuLine() {
		MainMenuActivity m = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ((TextView) m.findViewById(R.id.high_scores_button_text)).getText().toString();
	}

	@Test
	public void signedInGameScoreReachesItsBoard() {
		Games.reset();
		ctx.getSharedPreferences("tutorial", 0).edit().putBoolean("complete", true).commit();
		start("game_mode", MainMenuActivity.NORMAL_MODE);
		a.score = 500;
		lastMove(2);
		Robolectric.buildActivity(MainMenuActivity.class).setup().get().beginUserInitiatedSignIn();
		assertEquals("High Score - 500", menuLine());

		start("game_mode", MainMenuActivity.NORMAL_MODE);
		assertTrue(a.isSignedIn());
		a.score = 560;
		lastMove(2);
		assertEquals("High Score - 560 (1)", menuLine());
	}

	@Test
	public void timedClockEndsTheGame() {
		start("game_mode", MainMenuActivity.TIMED_MODE);
		assertTrue(text(R.id.gameText).endsWith(" 2:00 left"));
		// After 119 ticks one second is left. The 120th tick ends the game and counts it as
		// played.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(119));
		assertTrue(text(R.id.gameText).endsWith(" 0:01 left"));
		assertFalse(a.gameOver);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(a.gameOver);
		assertEquals(1, GameState.getGamesPlayed(ctx));
	}

	@Test
	public void limitedModeEndsAfterHundredMoves() {
		start("game_mode", MainMenuActivity.LIMITED_MODE);
		// With only a 10 on the board, LEFT and RIGHT each move it, so they count as moves 99 and
		// 100. 10 is the highest piece, since new pieces are 2s and 3s.
		a.moves = 98;
		a.board = new int[4][4];
		a.board[0][2] = 10;
		assertTrue(a.move(LEFT));
		assertTrue(text(R.id.gameText).endsWith(" 1 moves left"));
		assertTrue(a.move(RIGHT));
		assertTrue(a.gameOver);
		assertEquals(1, GameState.getGamesPlayed(ctx));
		assertEquals(10, ctx.getSharedPreferences("scores", 0).getInt("high_piece_limited", 0));
	}

	@Test
	public void undoAndRandomizerSpendCounts() {
		// board_size 4 alone starts normal mode.
		start("board_size", 4);
		GameState.addUndos(ctx, 2);
		GameState.addRegens(ctx, 1);
		int[][] before = { { 2, 3, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 }, { 0, 0, 0, 0 } };
		a.board = GameScreenActivity.copy(before);
		a.nextPiece = 2;
		// 2 and 3 merge into 5, giving 5 points and one move, both of which the undo takes back.
		a.move(LEFT);
		click(R.id.undo);
		assertArrayEquals(before, a.board);
		assertEquals(2, a.nextPiece);
		assertEquals(0, a.score + a.moves);
		assertEquals("1", text(R.id.undoCountText));
		// No step is saved any more, so this press does nothing and spends nothing.
		click(R.id.undo);
		assertEquals(1, GameState.getUndoCount(ctx));
		GameState.addUndos(ctx, -1);
		a.move(LEFT);
		click(R.id.undo);
		assertEquals("No undos left.", ShadowToast.getTextOfLatestToast());
		assertEquals(5, a.score);

		a.nextPiece = 2;
		click(R.id.upNext);
		assertEquals(3, a.nextPiece);
		assertEquals("3", text(R.id.upNext));
		assertEquals("0", text(R.id.upNextCountText));
		click(R.id.upNext);
		assertEquals("No randomizers left.", ShadowToast.getTextOfLatestToast());
		assertEquals(3, a.nextPiece);
	}

	/**
	 * 39 earlier games plus this one reach the 40-game unlock, so the game opens the unlock screen
	 * instead of showing its buttons.
	 */
	@Test
	public void gameThatUnlocksExpertOpensUnlockScreen() {
		for (int i = 0; i < 39; i++) GameState.addGamePlayed(ctx);
		start("game_mode", MainMenuActivity.NORMAL_MODE);
		lastMove(2);
		assertEquals(UnlockExpertActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void modesSetBoardAndBackOpensMenu() {
		start("board_size", 5);
		assertEquals(MainMenuActivity.EXPERT_MODE, a.mode);
		assertEquals(25, ((android.view.ViewGroup) a.findViewById(R.id.game_grid)).getChildCount());
		start("game_mode", MainMenuActivity.HEADSTART_MODE);
		assertEquals(4, a.board.length);
		int[] pieces = Arrays.stream(a.board).flatMapToInt(Arrays::stream).filter(v -> v > 0).sorted().toArray();
		assertEquals(5, pieces.length);
		// The two starting pieces are 2s or 3s, so after sorting the last three are the headstart
		// pieces.
		assertArrayEquals(new int[] { 5, 10, 20 }, Arrays.copyOfRange(pieces, 2, 5));
		a.onBackPressed();
		assertEquals(MainMenuActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
