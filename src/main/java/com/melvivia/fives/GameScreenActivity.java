/*
 * Runs one game of a sliding puzzle on a square board of int pieces, where 0 is an empty cell.
 * onCreate reads mode and size from the intent, builds the grid of cells and a swipe listener,
 * then calls newGame. Each swipe goes through move, which slides a copy of the board, saves one
 * step of undo state, drops the queued piece on a random empty cell and draws the next. After that
 * it either redraws through refresh or calls endGame. In timed mode a runnable on the main-looper
 * handler counts secondsLeft down against the start time. endGame stores results through GameState
 * and shows the end buttons or opens the unlock screen.
 */
package com.melvivia.fives;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;

/**
 * The game board: swipes slide and combine pieces, the next piece drops on a random empty cell.
 */
public class GameScreenActivity extends BaseGameActivity implements View.OnClickListener {
	/**
	 * UP to RIGHT are the direction codes that row and col turn into board coordinates. TIME is
	 * the length of a timed game in seconds, and MOVES is the move allowance in limited mode.
	 */
	static final int UP = 0, DOWN = 1, LEFT = 2, RIGHT = 3, TIME = 120, MOVES = 100;
	/**
	 * Holds 18 backgrounds indexed by level(v), which is why level caps its result at 17.
	 */
	private static final int[] LEVELS = { R.drawable.level0circle, R.drawable.level1circle,
			R.drawable.level2circle, R.drawable.level3circle, R.drawable.level4circle,
			R.drawable.level5circle, R.drawable.level6circle, R.drawable.level7circle,
			R.drawable.level8circle, R.drawable.level9circle, R.drawable.level10circle,
			R.drawable.level11circle, R.drawable.level12circle, R.drawable.level13circle,
			R.drawable.level14circle, R.drawable.level15circle, R.drawable.level16circle,
			R.drawable.level17circle };
	// indexed by mode - NORMAL_MODE, as the menu's spinner is
	private static final int[] BOARDS = { R.string.normal_leaderboard_id, R.string.expert_leaderboard_id,
			R.string.timed_leaderboard_id, R.string.limited_leaderboard_id, R.string.headstart_leaderboard_id };
	/**
	 * mode holds one of MainMenuActivity's mode constants and size is the board's side length.
	 * moves counts only swipes that changed the board.
	 */
	int mode, size, nextPiece, score, moves, secondsLeft;
	int[][] board;
	long started;
	boolean gameOver, expertLocked;
	Random random = new Random();
	// one step of undo history; prevBoard is null when there is nothing to take back
	int[][] prevBoard;
	/**
	 * Saved and restored together with prevBoard, so an undo returns the score, the move count and
	 * the queued piece as well as the cells.
	 */
	int prevNext, prevScore, prevMoves;
	TextView[] cells;
	TextView gameText, upNext, upNextCount, undoCount;
	Button playAgain, mainMenu;
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Each run uses up one second. The next run is scheduled from the fixed start time, not from
	 * now, so delays don't add up: the first run is at started+1000 and leaves 119, so the next is
	 * at started + 1000*(120-119+1) = started+2000. The 120th run, at started+120000, ends the
	 * game.
	 */
	final Runnable tick = new Runnable() {
		@Override
		public void run() {
			// The run stops once the game has ended some other way, such as running out of moves.
			if (gameOver) return;
			if (--secondsLeft <= 0) {
				endGame();
			} else {
				refresh();
				handler.postAtTime(this, started + 1000L * (TIME - secondsLeft + 1));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds any content, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_screen);

		Intent in = getIntent();
		// An explicit game_mode wins. Otherwise board_size 5 means expert and anything else means
		// normal. Size then defaults from the mode: an intent carrying only board_size 5 gives
		// expert on 5x5, and one carrying only a timed game_mode gives 4x4.
		mode = in.getIntExtra("game_mode", in.getIntExtra("board_size", 4) == 5
				? MainMenuActivity.EXPERT_MODE : MainMenuActivity.NORMAL_MODE);
		size = in.getIntExtra("board_size", mode == MainMenuActivity.EXPERT_MODE ? 5 : 4);
		// Captured before the game starts, so endGame can tell whether this very game crossed the
		// unlock threshold.
		expertLocked = !GameState.unlockedExpertMode(this);

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
		GridLayout grid = (GridLayout) findViewById(R.id.game_grid);
		grid.setColumnCount(size);
		// Each column takes a 1/(size+1) share of the screen width, and the margin is a twentieth
		// of that. On a 1080 px screen with size 4, side is 216 and m is 10, so cells are 196 px
		// with 10 px on each side, and text is 72 px.
		int side = getResources().getDisplayMetrics().widthPixels / (size + 1), m = side / 20;
		cells = new TextView[size * size];
		for (int i = 0; i < cells.length; i++) {
			TextView t = new TextView(this);
			t.setTypeface(tf);
			t.setGravity(Gravity.CENTER);
			t.setTextColor(0xffffffff);
			t.setTextSize(TypedValue.COMPLEX_UNIT_PX, side / 3f);
			GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
			lp.width = lp.height = side - 2 * m;
			lp.setMargins(m, m, m, m);
			grid.addView(t, lp);
			cells[i] = t;
		}
		// Remembers where the finger went down and decides only on lift. The larger axis must move
		// at least 30 px, and ties go to the vertical direction: dx -100, dy 10 is LEFT. Returning
		// true is what keeps the later move and up events coming after the down.
		grid.setOnTouchListener(new View.OnTouchListener() {
			float x, y;

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					x = e.getX();
					y = e.getY();
				} else if (e.getAction() == MotionEvent.ACTION_UP) {
					float dx = e.getX() - x, dy = e.getY() - y;
					if (Math.max(Math.abs(dx), Math.abs(dy)) >= 30) {
						move(Math.abs(dx) > Math.abs(dy) ? (dx > 0 ? RIGHT : LEFT) : (dy > 0 ? DOWN : UP));
					}
				}
				return true;
			}
		});

		gameText = (TextView) findViewById(R.id.gameText);
		upNext = (TextView) findViewById(R.id.upNext);
		upNextCount = (TextView) findViewById(R.id.upNextCountText);
		undoCount = (TextView) findViewById(R.id.undoCountText);
		playAgain = (Button) findViewById(R.id.play_again);
		mainMenu = (Button) findViewById(R.id.game_main_menu_button);
		Button undo = (Button) findViewById(R.id.undo);
		for (TextView t : new TextView[] { gameText, upNext, upNextCount, undoCount, playAgain, mainMenu, undo }) {
			t.setTypeface(tf);
		}
		// All four views share onClick, which tells them apart by id.
		for (View v : new View[] { upNext, playAgain, mainMenu, undo }) {
			v.setOnClickListener(this);
		}

		newGame();
	}

	void newGame() {
		// Drops any pending tick, so playing a timed game again never runs two clocks.
		handler.removeCallbacks(tick);
		board = new int[size][size];
		score = moves = 0;
		gameOver = false;
		prevBoard = null;
		secondsLeft = TIME;
		// Two random 2s or 3s. Headstart adds fixed 5, 10 and 20 pieces, also on random empty
		// cells.
		place(draw());
		place(draw());
		if (mode == MainMenuActivity.HEADSTART_MODE) {
			place(5);
			place(10);
			place(20);
		}
		nextPiece = draw();
		playAgain.setVisibility(View.GONE);
		mainMenu.setVisibility(View.GONE);
		// started is set before the first tick is posted, because tick computes every later time
		// from it.
		started = SystemClock.uptimeMillis();
		if (mode == MainMenuActivity.TIMED_MODE) handler.postAtTime(tick, started + 1000);
		refresh();
	}

	int draw() {
		// Returns 2 or 3 with equal odds.
		return 2 + random.nextInt(2);
	}

	/**
	 * Picks the k-th empty cell in row-major order. On a full board it places nothing.
	 */
	void place(int piece) {
		int empty = 0;
		for (int[] row : board) for (int v : row) if (v == 0) empty++;
		if (empty == 0) return;
		int k = random.nextInt(empty);
		// k is only decremented for empty cells, because && stops first. The cell where k reaches
		// 0 gets the piece, and k then drops below 0 so no later cell matches. For example, with
		// k=1 the first empty cell is skipped and the second is filled.
		for (int[] row : board) for (int c = 0; c < size; c++) if (row[c] == 0 && k-- == 0) row[c] = piece;
	}

	static boolean combines(int a, int b) {
		// 2 and 3 make 5, and equal pieces of 5 or more double. 2+2 and 3+3 never combine.
		return a + b == 5 || a == b && a >= 5;
	}

	/** Slides b in place toward direction d and returns the points its combinations make. */
	static int slide(int[][] b, int d) {
		// Each line is read from the edge the pieces move toward and packed into line. A piece
		// merges into the last packed one unless that one is already a merge result, which stops
		// chains. For 5 5 5 5 moving left this gives 10 10 0 0 for 20 points.
		int n = b.length, points = 0;
		for (int i = 0; i < n; i++) {
			int[] line = new int[n];
			int k = 0;
			boolean merged = false;
			for (int j = 0; j < n; j++) {
				int v = b[row(d, i, j, n)][col(d, i, j, n)];
				if (v == 0) continue;
				if (k > 0 && !merged && combines(line[k - 1], v)) {
					// line[k-1] is updated first, and its new sum is then added to points.
					points += line[k - 1] += v;
					merged = true;
				} else {
					line[k++] = v;
					merged = false;
				}
			}
			for (int j = 0; j < n; j++) b[row(d, i, j, n)][col(d, i, j, n)] = line[j];
		}
		return points;
	}

	// j counts from the edge the pieces move toward
	private static int row(int d, int i, int j, int n) {
		// For LEFT and RIGHT the index i is the row. For UP and DOWN it is the column, as col
		// returns.
		return d == UP ? j : d == DOWN ? n - 1 - j : i;
	}

	private static int col(int d, int i, int j, int n) {
		return d == LEFT ? j : d == RIGHT ? n - 1 - j : i;
	}

	/**
	 * Clones every row, so sliding the copy leaves the source board untouched.
	 */
	static int[][] copy(int[][] b) {
		int[][] c = new int[b.length][];
		for (int i = 0; i < b.length; i++) c[i] = b[i].clone();
		return c;
	}

	/**
	 * The game can go on while any of the four directions would change the board.
	 */
	boolean canMove() {
		for (int d = 0; d < 4; d++) {
			int[][] b = copy(board);
			slide(b, d);
			if (!Arrays.deepEquals(b, board)) return true;
		}
		return false;
	}

	boolean move(int direction) {
		if (gameOver) return false;
		int[][] b = copy(board);
		int points = slide(b, direction);
		// A swipe that changes nothing costs nothing. No piece is placed, the move count stays and
		// the undo step is kept.
		if (Arrays.deepEquals(b, board)) return false;
		// The old array can be kept as it is, because board now points to the new copy and the old
		// one is not written again.
		prevBoard = board;
		prevNext = nextPiece;
		prevScore = score;
		prevMoves = moves;
		board = b;
		score += points;
		moves++;
		place(nextPiece);
		nextPiece = draw();
		// Checked after the new piece is placed. && binds tighter than ||, so limited mode also
		// ends once moves reaches 100.
		if (!canMove() || mode == MainMenuActivity.LIMITED_MODE && moves >= MOVES) {
			endGame();
		} else {
			refresh();
		}
		return true;
	}

	int highestPiece() {
		int h = 0;
		for (int[] row : board) for (int v : row) h = Math.max(h, v);
		return h;
	}

	/**
	 * gameOver is set first so that move and any pending tick stop. GameState is updated before
	 * unlockedExpertMode is read, because that check depends on the game count and the normal high
	 * score just stored.
	 */
	void endGame() {
		gameOver = true;
		handler.removeCallbacks(tick);
		refresh();
		int high = highestPiece();
		GameState.addGamePlayed(this);
		GameState.updateHighScore(this, score, mode, true);
		GameState.updateHighPiece(this, high, mode);
		if (isSignedIn()) {
			// BOARDS is indexed from NORMAL_MODE, so mode must be one of the five modes it covers.
			Games.Leaderboards.submitScore(getApiClient(), getString(BOARDS[mode - MainMenuActivity.NORMAL_MODE]), score);
		}
		// A normal game whose biggest piece reaches 1280 sets the elite_unlocked flag.
		if (mode == MainMenuActivity.NORMAL_MODE && high >= 1280) {
			getSharedPreferences("scores", Context.MODE_PRIVATE).edit().putBoolean("elite_unlocked", true).commit();
		}
		if (expertLocked && GameState.unlockedExpertMode(this)) {
			open(UnlockExpertActivity.class);
		} else {
			playAgain.setVisibility(View.VISIBLE);
			mainMenu.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Finishes this screen after starting the next one, so going back doesn't return to an ended
	 * game.
	 */
	void open(Class<?> screen) {
		startActivity(new Intent(this, screen));
		overridePendingTransition(0, R.layout.slide_up);
		finish();
	}

	static int level(int v) {
		// Empty is level 0, 2 is 1 and 3 is 2. From 5 up the level is 3 plus the power of two in
		// v/5: 5 is 3, 10 is 4, and 1280 (256×5) is 11.
		return v < 5 ? Math.max(0, v - 1) : Math.min(17, 3 + Integer.numberOfTrailingZeros(v / 5));
	}

	static void show(TextView t, int v) {
		t.setBackgroundResource(LEVELS[level(v)]);
		t.setText(v == 0 ? "" : String.valueOf(v));
	}

	void refresh() {
		// Cell i maps to row i/size and column i%size, matching the order the cells were added to
		// the grid.
		for (int i = 0; i < cells.length; i++) show(cells[i], board[i / size][i % size]);
		show(upNext, nextPiece);
		// US grouping is used, so 1234 shows as 1,234. The timed line splits seconds: 119 becomes
		// 1 and 59.
		String s = NumberFormat.getNumberInstance(Locale.US).format(score);
		if (gameOver) {
			s = getString(R.string.game_over, s);
		} else {
			s = getString(R.string.score_line, s);
			if (mode == MainMenuActivity.TIMED_MODE) {
				s = getString(R.string.time_left, s, secondsLeft / 60, secondsLeft % 60);
			} else if (mode == MainMenuActivity.LIMITED_MODE) {
				s = getString(R.string.moves_left, s, MOVES - moves);
			}
		}
		gameText.setText(s);
		undoCount.setText(String.valueOf(GameState.getUndoCount(this)));
		upNextCount.setText(String.valueOf(GameState.getRegenCount(this)));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only one step can be undone, because prevBoard is cleared afterwards. A press with
		// nothing to take back spends no undo.
		case R.id.undo:
			if (GameState.getUndoCount(this) == 0) {
				Toast.makeText(this, R.string.get_more_undos, Toast.LENGTH_SHORT).show();
			} else if (prevBoard != null && !gameOver) {
				board = prevBoard;
				nextPiece = prevNext;
				score = prevScore;
				moves = prevMoves;
				prevBoard = null;
				GameState.addUndos(this, -1);
			}
			break;
		case R.id.upNext:
			if (gameOver) return;
			if (GameState.getRegenCount(this) == 0) {
				Toast.makeText(this, R.string.get_more_randomizers, Toast.LENGTH_SHORT).show();
			} else {
				// Swaps the queued piece: 2 becomes 3 and 3 becomes 2.
				nextPiece = 5 - nextPiece;
				GameState.addRegens(this, -1);
			}
			break;
		case R.id.play_again:
			newGame();
			break;
		case R.id.game_main_menu_button:
			onBackPressed();
			// Returns early, because the screen is finishing and needs no redraw.
			return;
		}
		refresh();
	}

	/**
	 * Required by BaseGameActivity. This screen reads sign-in state only through isSignedIn in
	 * endGame.
	 */
	@Override
	public void onSignInFailed() {
	}

	@Override
	public void onSignInSucceeded() {
	}

	@Override
	public void onBackPressed() {
		open(MainMenuActivity.class);
	}

	@Override
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	protected void onDestroy() {
		// Keeps a pending tick from running after the screen is gone.
		handler.removeCallbacks(tick);
		super.onDestroy();
	}
}
