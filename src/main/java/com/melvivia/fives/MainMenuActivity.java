/*
 * Runs the game's main menu screen: it lets the player pick one of five game modes, starts the
 * game screen with that mode, and shows the stored high score for the chosen mode, with a
 * leaderboard rank once one is known. The chosen mode lives in the game_mode field and in the
 * "scores" preferences, and the spinner listener, the buttons and the sign-in callback all read
 * it. Leaderboard and achievement buttons need a Play Games sign-in. When signed out they store
 * the wanted screen in lastGameAction, and onSignInSucceeded opens it afterwards. A sign-in with
 * no pending screen instead loads the player's leaderboard scores, merges them into local storage,
 * keeps the ranks and pushes a higher locally validated score back.
 */
package com.melvivia.fives;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.espian.showcaseview.ShowcaseView;
import com.espian.showcaseview.targets.ViewTarget;
import com.game.plugin.protocol;
import com.github.johnpersano.supertoasts.SuperActivityToast;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadPlayerScoreResult;
import com.google.example.games.basegameutils.BaseGameActivity;

import io.fabric.sdk.android.Fabric;

import java.text.NumberFormat;
import java.util.Locale;

import utils.gamebox.req.ProtocolBase;

/**
 * Extends BaseGameActivity, which supplies the sign-in helper, isSignedIn, getApiClient and the
 * onSignInSucceeded and onSignInFailed callbacks overridden below.
 */
public class MainMenuActivity extends BaseGameActivity {

	/**
	 * highScores opens the leaderboard for the current mode. highScoresElite opens the elite
	 * leaderboard and is only made visible in normal mode once "elite_unlocked" is set. Both are
	 * assigned in onCreate after the spinner listener that reads highScoresElite has been
	 * registered.
	 */
	Button highScores, highScoresElite;
	TextView highScoresText;
	Typeface tf;
	/**
	 * Current mode, one of NORMAL_MODE through HEADSTART_MODE (4 to 8). It picks the leaderboard,
	 * the high score shown and the mode passed to the game screen, and is saved as
	 * "selected_game_mode".
	 */
	int game_mode;
	/**
	 * The five mode values must stay contiguous from NORMAL_MODE = 4, because spinner positions
	 * are derived by subtracting NORMAL_MODE. REQUEST_LEADERBOARD and REQUEST_ACHIEVEMENTS are also stored
	 * in lastGameAction to say what to resume after sign-in.
	 */
	public static final int EXPERT_MODE = 5, REQUEST_LEADERBOARD = 1, REQUEST_ACHIEVEMENTS = 2, MULTIPLIER = 5, NORMAL_MODE = 4;
	public static final int TIMED_MODE = 6, LIMITED_MODE = 7, HEADSTART_MODE = 8;
	/**
	 * leaderboard holds the id used by the high scores button. Each rank string stays null until a
	 * sign-in sync sets it from the Play Games display rank, and refreshHighScoreText appends a
	 * rank only while it is non-null.
	 */
	String leaderboard, expertRank, normalRank, timedRank, limitedRank, headstartRank;
	/**
	 * This field starts at 0, which matches neither request code, so a sign-in the user didn't
	 * start from a button takes the rank-sync branch in onSignInSucceeded. It goes back to 0 once
	 * the action has been resumed.
	 */
	int lastGameAction; // Set which type of action to take on successful login

	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		// Window features have to be requested before any content view is set, so this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	      WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    this.setRequestedClients(5);
	    protocol.r(this);

		// setRequestedClients runs before super.onCreate, where the base game activity builds its
		// sign-in helper from the requested clients.
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
        tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
        
		// Falls back to normal mode when nothing has been saved yet; the spinner listener writes
		// the same key.
		game_mode = getBaseContext().getSharedPreferences("scores",
		        Context.MODE_PRIVATE).getInt("selected_game_mode", NORMAL_MODE);

		
		// Until the tutorial's "complete" flag is set, the tutorial is launched in place of the
		// menu.
		if (!getSharedPreferences("tutorial", Context.MODE_PRIVATE).getBoolean("complete", false))
		{
			startActivity(new Intent(this, TutorialActivity.class));
			overridePendingTransition(0, R.layout.slide_up);
			// finish() only marks the activity to close, so the rest of onCreate still runs for
			// this instance.
			finish();
		}

        setContentView(R.layout.activity_main_menu);
        
        LinearLayout startGame = (LinearLayout) findViewById(R.id.start_game);
        AutofitTextView startGameButton = (AutofitTextView) findViewById(R.id.start_game_button);
        startGameButton.setTypeface(tf);
        // Starting a game hands over the current game_mode as the "game_mode" extra and closes the
        // menu, so the menu does not stay behind the game screen.
        startGame.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(MainMenuActivity.this, GameScreenActivity.class);
				i.putExtra("game_mode", game_mode);
				startActivity(i);
				overridePendingTransition(0, R.layout.slide_up);
				finish();
			}
		});
        
        // Spinner items use our own layout with the game font
        final Spinner gameMode = (Spinner)findViewById(R.id.gameMode);
        // This label order has to match the switch positions in onItemSelected and the game_mode -
        // NORMAL_MODE mapping below.
        final String[] stringArray = { getString(R.string.normal), getString(R.string.expert), getString(R.string.timed),
        		getString(R.string.limited), getString(R.string.headstart) };
        // Both overrides inflate the same item layout, so the closed spinner and its drop-down
        // list both use the game font.
        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, android.R.id.text1, stringArray){

            @Override
            public View getView(final int position, View oldView, ViewGroup parent) {
                // A new row is inflated on every call and oldView is not reused; the font is also
                // loaded again from assets each time.
                LayoutInflater aInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = aInflater.inflate(R.layout.simple_spinner_item, parent,
                        false);
                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
                tv.setTypeface(tf);
                tv.setText(stringArray[position]);
                return convertView;
            }
            
            @Override
            public View getDropDownView(final int position, View oldView, ViewGroup parent) {
                LayoutInflater aInflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View convertView = aInflater.inflate(R.layout.simple_spinner_item, parent,
                        false);
                TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
                Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
                tv.setTypeface(tf);
                tv.setText(stringArray[position]);
                return convertView;
            }
        };
        gameMode.setAdapter(modeAdapter);
        // Spinner positions 0 to 4 map to modes 4 to 8 in order, so position = game_mode - NORMAL_MODE (e.g.
        // TIMED_MODE 6 gives position 2). A stored mode outside 4 to 8 would give a position
        // outside the adapter.
        gameMode.setSelection(game_mode - NORMAL_MODE);
        // Each selection updates game_mode, leaderboard and the elite button, refreshes the score
        // label and saves the mode. The listener uses highScoresElite, which only gets assigned
        // further down in onCreate.
        gameMode.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {      
				final SharedPreferences sp = getBaseContext().getSharedPreferences("scores",
				        Context.MODE_PRIVATE);
				Editor editor = sp.edit();
				
				Log.i("Fives", "Selected game type.");
				
				switch (position)
				{
				// Normal mode needs no unlock. The elite button is made visible here only when
				// elite is unlocked and is never hidden in this case, so it keeps whatever
				// visibility it already had.
				case 0:
					game_mode = NORMAL_MODE;
					leaderboard = getString(R.string.normal_leaderboard_id);

					if (sp.getBoolean("elite_unlocked", false))
					{
						highScoresElite.setVisibility(View.VISIBLE);
					}
					
					refreshHighScoreText();

	    	        editor.putInt("selected_game_mode", game_mode);
	    	        // commit() writes the preference synchronously before the listener returns.
	    	        editor.commit();
					break;
				case 1:
					// Positions 1 to 4 share the expert unlock check, and each repeats the case 0
					// steps with its own mode and leaderboard while hiding the elite button.
					if (GameState.unlockedExpertMode(MainMenuActivity.this)) {
						game_mode = EXPERT_MODE;
						leaderboard = getString(R.string.expert_leaderboard_id);
						
						highScoresElite.setVisibility(View.GONE);

    					refreshHighScoreText();

						editor.putInt("selected_game_mode", game_mode);
	    	        	editor.commit();
					} else {
						// When locked, the spinner is moved back to Normal and the unlock progress
						// tip is shown; that new selection comes back through this listener as
						// position 0, which saves normal mode.
						gameMode.setSelection(0);
						showTip();
					}
					break;
				case 2:
					if (GameState.unlockedExpertMode(MainMenuActivity.this)) {
						game_mode = TIMED_MODE;
						leaderboard = getString(R.string.timed_leaderboard_id);
						
						highScoresElite.setVisibility(View.GONE);

    					refreshHighScoreText();

						editor.putInt("selected_game_mode", game_mode);
	    	        	editor.commit();
					} else {
						gameMode.setSelection(0);
						showTip();
					}
					break;
				case 3:
					if (GameState.unlockedExpertMode(MainMenuActivity.this)) {
						game_mode = LIMITED_MODE;
						leaderboard = getString(R.string.limited_leaderboard_id);
						
						highScoresElite.setVisibility(View.GONE);

    					refreshHighScoreText();

						editor.putInt("selected_game_mode", game_mode);
	    	        	editor.commit();
					} else {
						gameMode.setSelection(0);
						showTip();
					}
					break;
				case 4:
					if (GameState.unlockedExpertMode(MainMenuActivity.this)) {
						game_mode = HEADSTART_MODE;
						leaderboard = getString(R.string.headstart_leaderboard_id);
						
						highScoresElite.setVisibility(View.GONE);

    					refreshHighScoreText();

						editor.putInt("selected_game_mode", game_mode);
	    	        	editor.commit();
					} else {
						gameMode.setSelection(0);
						showTip();
					}
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
        	
        });
        
        SharedPreferences prefs = getSharedPreferences("scores",
        	      Context.MODE_PRIVATE);

        highScoresElite = (Button) findViewById(R.id.high_scores_button_elite);
        highScores = (Button) findViewById(R.id.high_scores_button);
        highScoresText = (TextView) findViewById(R.id.high_scores_button_text);
        highScoresElite.setTypeface(tf);
        highScores.setTypeface(tf);
        highScoresText.setTypeface(tf);
        
        // Picks the leaderboard for the restored mode; a stored value outside 4 to 8 matches no
        // branch and leaves leaderboard null.
        if (game_mode == EXPERT_MODE)
        {
			leaderboard = getString(R.string.expert_leaderboard_id);
        } else if (game_mode == NORMAL_MODE) {
			leaderboard = getString(R.string.normal_leaderboard_id);
        } else if (game_mode == TIMED_MODE) {
			leaderboard = getString(R.string.timed_leaderboard_id);
        } else if (game_mode == LIMITED_MODE) {
			leaderboard = getString(R.string.limited_leaderboard_id);
		} else if (game_mode == HEADSTART_MODE) {
			leaderboard = getString(R.string.headstart_leaderboard_id);
		}
        
		// Before expert is unlocked the label keeps its layout text at this point; when the menu
		// is shown, onResume then replaces it through refreshHighScoreText. Locale.US grouping
		// turns 12345 into "12,345".
		if (GameState.unlockedExpertMode(this)) {
			highScoresText.setText(getString(R.string.high_score) + " - "
					+ NumberFormat.getNumberInstance(Locale.US).format(getDisplayHighScore()));
		}
        
        
        highScores.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Signed in, this opens the current mode's leaderboard. Signed out, it remembers
		        // REQUEST_LEADERBOARD and starts sign-in, and onSignInSucceeded then opens the
		        // leaderboard itself.
		        if (isSignedIn()) {
		            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
		    				leaderboard), REQUEST_LEADERBOARD);
		        } else {
			        lastGameAction = REQUEST_LEADERBOARD;
		            beginUserInitiatedSignIn();
		        }
			}
		});
        
        highScoresElite.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Opens the elite leaderboard when signed in. The signed-out path stores the same
		        // REQUEST_LEADERBOARD code as the other button, so lastGameAction does not tell
		        // them apart and the leaderboard opened after sign-in is picked from game_mode.
		        if (isSignedIn()) {
		            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
		            		getString(R.string.elite_leaderboard_id)), REQUEST_LEADERBOARD);
		        } else {
			        lastGameAction = REQUEST_LEADERBOARD;
		            beginUserInitiatedSignIn();
		        }
			}
		});
        
        Button shareFives = (Button) findViewById(R.id.share_button);
        shareFives.setTypeface(tf);
        shareFives.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Records a share event in analytics before building the text.
				Tracker tracker = GoogleAnalytics.getInstance(MainMenuActivity.this).getTracker("UA-00000000-0"); 
				tracker.send(MapBuilder.createEvent("Viral", "Share", "Main Menu", 1l).build());
				String shareText;

				// A normal-mode high score of 0 counts as no score yet and shares a plain
				// invitation with a link. Otherwise the larger of the normal and expert scores is
				// shared, and a tie picks normal. Example: normal 12000 and expert 15000 share the
				// expert text with "15,000".
				if (GameState.getHighScore(MainMenuActivity.this, NORMAL_MODE) == 0) {
					shareText = getString(R.string.check_out_fives_for_android_free_) + " http://share.example/app";
				} else {
					int regular_score = GameState.getHighScore(MainMenuActivity.this, NORMAL_MODE);
					int expert_score = GameState.getHighScore(MainMenuActivity.this, EXPERT_MODE);
					
					if (expert_score > regular_score) {
						shareText = String.format(getString(R.string.share_score_expert),
								NumberFormat.getNumberInstance(Locale.US).format(expert_score));
					} else {
						shareText = String.format(getString(R.string.share_score_normal),
								NumberFormat.getNumberInstance(Locale.US).format(regular_score));
					}
				}
							
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
				sendIntent.setType("text/plain");
				// ACTION_SEND with type text/plain lets the system offer any app that accepts
				// shared text.
				startActivity(sendIntent);
			}
		});
        
        Button rateFives = (Button) findViewById(R.id.rate_button);
        rateFives.setTypeface(tf);
        rateFives.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Tracker tracker = GoogleAnalytics.getInstance(MainMenuActivity.this).getTracker("UA-00000000-0"); 
				tracker.send(MapBuilder.createEvent("Viral", "Rate", "Main Menu", 1l).build());
			
				// Tries the Play Store app's market: URI first. If no activity can handle it, the
				// ActivityNotFoundException branch opens the same store page over http instead.
				Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
				try {  
				    startActivity(goToMarket);  
				} catch (ActivityNotFoundException e) {  
				    startActivity(new Intent(Intent.ACTION_VIEW,  
				        Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));  
				}
			}
		});
        
        Button achievementScores = (Button) findViewById(R.id.achievements_button);
        achievementScores.setTypeface(tf);
        achievementScores.setTextColor(Color.parseColor("#323232"));
        achievementScores.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
		        // Same deferred sign-in pattern as the high scores button, using
		        // REQUEST_ACHIEVEMENTS so onSignInSucceeded opens the achievements screen.
		        if (isSignedIn()) {
		            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
		                REQUEST_ACHIEVEMENTS);
		        } else {
			        lastGameAction = REQUEST_ACHIEVEMENTS;
		            beginUserInitiatedSignIn();
		        }
			}
		});
        
        // A long press, only while signed in, sends again every achievement implied by the stored
        // best pieces and shows a confirmation toast; signed out it does nothing.
        achievementScores.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
		        if (isSignedIn()) {
		        	checkForAchievements();
		        	
		        	SuperActivityToast superActivityToast = new SuperActivityToast(MainMenuActivity.this);
		        	superActivityToast.setText(getString(R.string.force_sync_achievement_toast));
		        	superActivityToast.setBonusIcon(R.drawable.sync_achievements);
		        	superActivityToast.setDuration(3500);
		        	superActivityToast.setButtonTypefaceStyle(tf.getStyle());
		        	superActivityToast.setTextColor(Color.parseColor("#2c3e50"));
		        	superActivityToast.setTouchToDismiss(true);
		        	superActivityToast.show();
		        }
				// Returning true consumes the long press, so the ordinary click that opens
				// achievements does not also run.
				return true;
			}
        });
        
        if (game_mode != NORMAL_MODE)
        {
        	highScoresElite.setVisibility(View.GONE);
        } else {
        	highScoresElite.setVisibility(View.VISIBLE);
        }
        
        // Only show elite score button on normal mode
        if (prefs.getBoolean("elite_unlocked", false) && game_mode == NORMAL_MODE)
        {
        	highScoresElite.setVisibility(View.VISIBLE);
        } else {
        	highScoresElite.setVisibility(View.GONE);
        }

        // Each showcase is shown only once: its GameState flag is marked right after the showcase
        // is inserted.
        if (GameState.unlockedExpertMode(this) && !GameState.showedExpertTip(this)) {
            ViewTarget target = new ViewTarget( findViewById( R.id.gameMode ) );
            ShowcaseView.insertShowcaseView(target, this, getString(R.string.change_game_modes), getTutorialText());
            GameState.markExpertTipShown(this);
        }
        
		if (GameState.unlockedExpertMode(this) && !GameState.showedHeadStartIntro(this)) {
			// Selecting position 4 goes through the spinner listener, which switches to head start
			// mode and saves it, so the intro points at the mode it describes.
			gameMode.setSelection(4);
			ViewTarget target = new ViewTarget(findViewById(R.id.gameMode));
			ShowcaseView.insertShowcaseView(target, this,
					getString(R.string.showcase_headstart_intro_header), getString(R.string.showcase_headstart_intro_description));
			GameState.markHeadstartIntroShown(this);
		}
	}

	/**
	 * Shown when a locked mode is picked; its text comes from getTutorialText, which reports how
	 * far the player is from unlocking.
	 */
	private void showTip() {
    	SuperActivityToast superActivityToast = new SuperActivityToast(this);
    	superActivityToast.setText(getTutorialText());
    	superActivityToast.setBonusIcon(R.drawable.error_unlocked);
    	superActivityToast.setDuration(3500);
    	superActivityToast.setButtonTypefaceStyle(tf.getStyle());
    	superActivityToast.setTextColor(Color.parseColor("#2c3e50"));
    	superActivityToast.setTouchToDismiss(true);
    	superActivityToast.show();
	}

	/**
	 * Once expert is unlocked this returns the plain expert tutorial text. Before that it builds a
	 * progress message from games played and the normal-mode high score, and every remaining game
	 * count shown is clamped to at least 1.
	 */
	public String getTutorialText()
	{
		String tutorialStringExpert = "";
		
		if (GameState.unlockedExpertMode(MainMenuActivity.this))
		{
			tutorialStringExpert = getString(R.string.expert_tutorial_text);
		} else {
			int gamesPlayed = GameState.getGamesPlayed(this);
			int highScore = GameState.getHighScore(this, NORMAL_MODE);
			
			// Checked before the score, so a player with 20 or more games gets the
			// 40-games-and-5,000-points text even with a high score. Example: 25 games played
			// gives 40 - 25 = 15 games left.
			if (gamesPlayed >= 20)
			{
				int gameDiff = 40 - gamesPlayed;
				tutorialStringExpert = String.format(getString(R.string.unlock_expert_games_and_points),
						gameDiff <= 0 ? 1 : gameDiff, gameDiff == 1 ? getString(R.string.game) : getString(R.string.games),
								NumberFormat.getNumberInstance(Locale.US).format(5000));
			} else if (highScore >= 5000) {
				// Reached with fewer than 20 games and a score of 5,000 or more: only the games
				// left until 20 are reported, e.g. 12 games played gives 8.
				int gameDiff = 20 - gamesPlayed;
				tutorialStringExpert = String.format(getString(R.string.unlock_expert_games),
						gameDiff <= 0 ? 1 : gameDiff,  gameDiff == 1 ? getString(R.string.game) : getString(R.string.games));
			} else {
				// Fewer than 20 games and under 5,000 points: both counts are shown, e.g. 5 games
				// played gives 35 games until 40 and 15 games until 20.
				int gameDiff = 40 - gamesPlayed;
				int gameDiffPrereq = 20 - gamesPlayed;
				tutorialStringExpert = String.format(getString(R.string.unlock_expert_games_and_points_or),
						gameDiff <= 0 ? 1 : gameDiff, gameDiff == 1 ? getString(R.string.game) : getString(R.string.games),
								gameDiffPrereq <= 0 ? 1 : gameDiffPrereq, gameDiffPrereq == 1 ? getString(R.string.game) : getString(R.string.games),
										NumberFormat.getNumberInstance(Locale.US).format(5000));
			}
		}
		
		return tutorialStringExpert;
	}
	
	/**
	 * Unlocks achievements from the best piece values saved in "scores" for normal, timed and
	 * limited play, and only while the API client is connected. Each switch matches exact values
	 * only, so a stored piece that is not in its list, including the default 0, unlocks nothing
	 * from that switch.
	 */
	public void checkForAchievements()
	{
        SharedPreferences sp = getSharedPreferences("scores", Context.MODE_PRIVATE);
		int highPiece = sp.getInt("high_piece", 0);
		int highPieceTimed = sp.getInt("high_piece_timed", 0);
		int highPieceLimited = sp.getInt("high_piece_limited", 0);

        // Goes in descending fallthrough order so that previous achievements are
        // automatically triggered.
        if (getApiClient().isConnected())
        {
	        // Example: a highPiece of 640 enters at case 640 and falls through to case 20,
	        // unlocking six achievements.
	        switch (highPiece)
	        {
	        case 81920:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_eighty_one_nine_twenty));
	        case 40960:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_forty_nine_sixty));
	        case 20480:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_twenty_four_eighty));
	        case 10240:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_one_o_two_forty));
	        case 5120:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_fifty_one_twenty));
	        case 2560:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_twenty_five_sixty));
	        case 1280:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_twelve_eighty));
	        case 640:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_six_forty));
	        case 320:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_three_twenty));
	        case 160:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_one_sixty));
	        case 80:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_eighty));
	        case 40:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_quads));
	        case 20:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_dubs));
	        }
	        
	        // The timed and limited lists both start at 80. For example, a timed piece of 320
	        // unlocks the timed 320, 160 and 80 achievements.
	        switch (highPieceTimed)
	        {
	        case 1280:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_timed_twelve_eighty));
	        case 640:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_timed_six_forty));
	        case 320:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_timed_three_twenty));
	        case 160:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_timed_one_sixty));
	        case 80:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_timed_eighty));
	        }
	        
	        // Limited stops at 640, so a larger stored limited piece matches no case here.
	        switch (highPieceLimited)
	        {
	        case 640:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_limited_six_forty));
	        case 320:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_limited_three_twenty));
	        case 160:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_limited_one_sixty));
	        case 80:
	        	Games.Achievements.unlock(getApiClient(), getString(R.string.achievement_limited_eighty));
	        }	        
        }
	}

	/**
	 * Reads the stored high score for the current game_mode without the hash check that
	 * getHighestLocalValidated applies.
	 */
	public int getDisplayHighScore()
	{
		return GameState.getHighScore(this, game_mode);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Runs each time the menu comes to the front, so the label shows the stored score and any
		// rank already loaded for the current mode.
		refreshHighScoreText();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.game_menu, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
		boolean success = false;
		// Only the tutorial item is handled here; any other item goes to the superclass, and its
		// return value is passed on.
		switch (item.getItemId())
		{
		case R.id.tutorial:
			success = true;
			goToTutorial();
			break;
		default:
			success = super.onOptionsItemSelected(item);
			break;
		}

		return success;
    }

	/**
	 * Opens the tutorial with a slide-down transition and closes the menu.
	 */
	private void goToTutorial() {
		startActivity(new Intent(this, TutorialActivity.class));
		overridePendingTransition(R.layout.slide_down, 0);
		finish();
	}
	
	   @Override
	    public void onStart() {
	    	ProtocolBase.postRequest(this);
	        super.onStart();
	        // Analytics activity tracking is paired: started here in onStart and stopped in
	        // onStop.
	        EasyTracker.getInstance(this).activityStart(this);
	    }

	    @Override
	    public void onStop() {
	        super.onStop();
	        EasyTracker.getInstance(this).activityStop(this);
	    }
		
	    @Override
	    public void onSignInFailed() {
	    	Log.e("Fives", "Play Services sign in failed");
	        // lastGameAction is not reset here, so a later successful sign-in still opens the
	        // screen that was requested.
	        signOut();
	    }
	    /**
	     * Builds the high score label, " - ", and the score with US grouping, plus the current
	     * mode's rank in parentheses when known. Example: 12345 in timed mode with timedRank "57"
	     * ends in " - 12,345 (57)". Since game_mode holds one value, at most one rank is appended.
	     */
	    public void refreshHighScoreText()
	    {
    		String highScoreText = getString(R.string.high_score) + " - ";
    		highScoreText += NumberFormat.getNumberInstance(Locale.US).format(getDisplayHighScore());

    		if (game_mode == NORMAL_MODE && normalRank != null)
    		{
    			highScoreText += " (" + normalRank + ")";
    		}
    		
    		if (game_mode == EXPERT_MODE && expertRank != null)
    		{
    			highScoreText += " (" + expertRank + ")";
    		}

    		if (game_mode == TIMED_MODE && timedRank != null)
    		{
    			highScoreText += " (" + timedRank + ")";
    		}

    		if (game_mode == LIMITED_MODE && limitedRank != null)
    		{
    			highScoreText += " (" + limitedRank + ")";
    		}
    		
    		if (game_mode == HEADSTART_MODE && headstartRank != null)
    		{
    			highScoreText += " (" + headstartRank + ")";
    		}
    		
	    	highScoresText.setText(highScoreText);
	    }

	    /**
	     * Runs after each successful sign-in. It first resumes any screen the user asked for, and
	     * only when nothing is pending does it sync scores and ranks.
	     */
	    @Override
	    public void onSignInSucceeded() {
            SharedPreferences sp = getSharedPreferences("scores", Context.MODE_PRIVATE);
            // Records that the player has connected to Play Games at least once; the value is
            // written only the first time.
            if (!sp.getBoolean("connected", false))
            {
            	Editor editor = sp.edit();
            	editor.putBoolean("connected", true);
            	editor.commit();
            }
	        if (lastGameAction == REQUEST_ACHIEVEMENTS)
	        {
	            // The request is cleared before the screen opens, so a later sign-in will not open
	            // it again.
	            lastGameAction = 0;
	            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),
	                    REQUEST_ACHIEVEMENTS);
	        } else if (lastGameAction == REQUEST_LEADERBOARD) {
	            lastGameAction = 0;
	        	// This local variable shadows the leaderboard field and is picked from game_mode,
	        	// with normal as the default.
	        	String leaderboard;
	        	
	        	switch (game_mode)
	        	{
	        	case EXPERT_MODE:
	        		leaderboard = getString(R.string.expert_leaderboard_id);
	        		break;
	        	case TIMED_MODE:
	        		leaderboard = getString(R.string.timed_leaderboard_id);
	        		break;
	        	case LIMITED_MODE:
	        		leaderboard = getString(R.string.limited_leaderboard_id);
	        		break;
	        	case HEADSTART_MODE:
	        		leaderboard = getString(R.string.headstart_leaderboard_id);
	        		break;
	        	default:
	        		leaderboard = getString(R.string.normal_leaderboard_id);
	        		break;
	        	}
	        	
	            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
	                    leaderboard),
	                    REQUEST_LEADERBOARD);   
	        } else {
		        // Ranks are loaded only while normalRank is still null, so the sync repeats on
		        // later sign-ins until a normal rank has been kept. Normal, timed and head start
		        // are always requested; expert and limited are requested only once expert is
		        // unlocked.
		        if (normalRank == null)
		        {
		        	// Each request completes asynchronously. Every callback handles only its own
		        	// mode and writes only its own rank field, so the results can arrive in any
		        	// order.
		        	Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), 
		        			getString(R.string.normal_leaderboard_id), 2, 0).
		        			setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						
    					@Override
    					public void onResult(final LoadPlayerScoreResult result) {
    						// A failed load, or no score for the player on that leaderboard, only
    						// logs a warning and leaves local data unchanged.
    						if(result.getStatus().isSuccess() && result.getScore() != null){
    							// The raw score is a long and is narrowed to int to match the int
    							// scores GameState works with.
    							int highest_score = (int) result.getScore().getRawScore();
    							// The remote score is merged into local storage first, and the
    							// local score is read back through the hash check afterwards.
    							GameState.updateHighScore(MainMenuActivity.this, highest_score, NORMAL_MODE, false);
    							
    							int highest_local = getHighestLocalValidated(NORMAL_MODE);
    							     							    							
    							// The rank is kept only when the remote score is at least the
    							// validated local score and the player has a rank (-1 means
    							// unknown). Otherwise an analytics event is sent and the local
    							// score is submitted. Example: remote 8000 against validated local
    							// 10000 submits 10000 and leaves normalRank null.
    							if (highest_score >= highest_local
    									&& result.getScore().getRank() != -1)
    							{
		    						normalRank = result.getScore().getDisplayRank();
    							} else {
    								Log.w("Fives", "Normal high score doesn't match Play Games score, skipping rank...");
    					        	EasyTracker easyTracker = EasyTracker.getInstance(MainMenuActivity.this);
    								easyTracker.send(MapBuilder.createEvent("Scores", "Local Normal Higher", String.valueOf(highest_local), 1l).build());
    								Games.Leaderboards.submitScore(getApiClient(), getString(R.string.normal_leaderboard_id), highest_local);
    							}
    							
    							// The label is redrawn only when this mode is on screen; the other
    							// modes show their rank on the next refreshHighScoreText call.
    							if (game_mode == NORMAL_MODE)
    							{
    								refreshHighScoreText();
    							}
    							
    							Log.w("Fives", "Synced highest normal score: " + highest_score + " and rank " + normalRank);
    	    				} else {
    	    					Log.w("Fives", "Failed to load score for normal: " + result.getStatus().toString());
    	    				}
			        	}});
		        	
		        	// Same steps as the normal callback, applied to the timed leaderboard,
		        	// TIMED_MODE and timedRank.
		        	Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), 
		        			getString(R.string.timed_leaderboard_id), 2, 0).
		        			setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						
		    					@Override
		    					public void onResult(final LoadPlayerScoreResult result) {
		    						if(result.getStatus().isSuccess() && result.getScore() != null){
		    							int highest_score = (int) result.getScore().getRawScore();
		    							GameState.updateHighScore(MainMenuActivity.this, highest_score, TIMED_MODE, false);
		    							
		    							int highest_local = getHighestLocalValidated(TIMED_MODE);
		    							     							    							
		    							if (highest_score >= highest_local
		    									&& result.getScore().getRank() != -1)
		    							{
		    								timedRank = result.getScore().getDisplayRank();
		    							} else {
		    								Log.w("Fives", "Timed high score doesn't match Play Games score, skipping rank...");
		    					        	EasyTracker easyTracker = EasyTracker.getInstance(MainMenuActivity.this);
		    								easyTracker.send(MapBuilder.createEvent("Scores", "Local Timed Higher", String.valueOf(highest_local), 1l).build());
		    								Games.Leaderboards.submitScore(getApiClient(), getString(R.string.timed_leaderboard_id), highest_local);
		    							}
		    							
		    							if (game_mode == TIMED_MODE)
		    							{
		    								refreshHighScoreText();
		    							}
		    							
		    							Log.w("Fives", "Synced timed normal score: " + highest_score + " and rank " + timedRank);
		    	    				} else {
		    	    					Log.w("Fives", "Failed to load score for timed: " + result.getStatus().toString());
		    	    				}
				        	}});
	        	
	        	
		        	
		        	// The expert and limited leaderboards are queried only after expert mode is
		        	// unlocked; each callback follows the same steps as the normal one.
		        	if (GameState.unlockedExpertMode(this))
		        	{
		        		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), 
		        				getString(R.string.expert_leaderboard_id), 2, 0).
		        				setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
								
								@Override
								public void onResult(final LoadPlayerScoreResult result) {
									if(result.getStatus().isSuccess() && result.getScore() != null){
										int highest_score = (int) result.getScore().getRawScore();
										GameState.updateHighScore(MainMenuActivity.this, highest_score, EXPERT_MODE, false);
										
										int highest_local = getHighestLocalValidated(EXPERT_MODE);
										     							    							
    							if (highest_score >= highest_local
    									&& result.getScore().getRank() != -1)
    							{
			    					expertRank = result.getScore().getDisplayRank();
    							} else {
    								Log.w("Fives", "Expert high score doesn't match Play Games score, skipping rank...");
    					        	EasyTracker easyTracker = EasyTracker.getInstance(MainMenuActivity.this);
    								easyTracker.send(MapBuilder.createEvent("Scores", "Local Expert Higher", String.valueOf(highest_local), 1l).build());
    								Games.Leaderboards.submitScore(getApiClient(), getString(R.string.expert_leaderboard_id), highest_local);
    							}
										
										if (game_mode == EXPERT_MODE)
		    							{
											refreshHighScoreText();
		    							}
										
										Log.w("Fives", "Synced highest expert score: " + highest_score + " and rank " + expertRank);
				    				} else {
				    					Log.w("Fives", "Failed to load score for expert: " + result.getStatus().toString());
				    				}
					        	}});
		        	}
		        	
		        	if (GameState.unlockedExpertMode(this))
		        	{
		        		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), 
		        				getString(R.string.limited_leaderboard_id), 2, 0).
		        				setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
								
								@Override
								public void onResult(final LoadPlayerScoreResult result) {
									if(result.getStatus().isSuccess() && result.getScore() != null){
										int highest_score = (int) result.getScore().getRawScore();
										GameState.updateHighScore(MainMenuActivity.this, highest_score, LIMITED_MODE, false);
										
										int highest_local = getHighestLocalValidated(LIMITED_MODE);
    							     							    							
    							if (highest_score >= highest_local
    									&& result.getScore().getRank() != -1)
    							{
			    					limitedRank = result.getScore().getDisplayRank();
    							} else {
    								Log.w("Fives", "Limited high score doesn't match Play Games score, skipping rank...");
    					        	EasyTracker easyTracker = EasyTracker.getInstance(MainMenuActivity.this);
    								easyTracker.send(MapBuilder.createEvent("Scores", "Local Limited Higher", String.valueOf(highest_local), 1l).build());
    								Games.Leaderboards.submitScore(getApiClient(), getString(R.string.limited_leaderboard_id), highest_local);
    							}
										
										if (game_mode == LIMITED_MODE)
		    							{
											refreshHighScoreText();
		    							}
										
										Log.w("Fives", "Synced highest limited score: " + highest_score + " and rank " + limitedRank);
				    				} else {
				    					Log.w("Fives", "Failed to load score for limited: " + result.getStatus().toString());
				    				}
					        	}});
		        	}
		        	
		        	
		        	// Head start is queried without the unlock check, like normal and timed, and
		        	// uses the same steps with headstartRank.
		        	Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(), 
		        			getString(R.string.headstart_leaderboard_id), 2, 0).
		        			setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
						
						@Override
						public void onResult(final LoadPlayerScoreResult result) {
							if(result.getStatus().isSuccess() && result.getScore() != null){
								int highest_score = (int) result.getScore().getRawScore();
								GameState.updateHighScore(MainMenuActivity.this, highest_score, HEADSTART_MODE, false);
								
								int highest_local = getHighestLocalValidated(HEADSTART_MODE);
							     							    							
								if (highest_score >= highest_local
										&& result.getScore().getRank() != -1)
								{
									headstartRank = result.getScore().getDisplayRank();
								} else {
									Log.w("Fives", "Head start high score doesn't match Play Games score, skipping rank...");
						        	EasyTracker easyTracker = EasyTracker.getInstance(MainMenuActivity.this);
									easyTracker.send(MapBuilder.createEvent("Scores", "Local Head Start Higher", String.valueOf(highest_local), 1l).build());
									Games.Leaderboards.submitScore(getApiClient(), getString(R.string.headstart_leaderboard_id), highest_local);
								}
								
								if (game_mode == HEADSTART_MODE)
								{
									refreshHighScoreText();
								}
								
								Log.w("Fives", "Synced highest head start score: " + highest_score + " and rank " + headstartRank);
		    				} else {
		    					Log.w("Fives", "Failed to load score for head start: " + result.getStatus().toString());
		    				}
			        	}});
		        }

	        }
	    }

		/**
		 * Returns the stored high score for the given mode only if a salted MD5 of it equals the
		 * hash stored for that mode. Any mismatch, including a null stored hash, gives 0. The
		 * parameter shadows the game_mode field.
		 */
		protected int getHighestLocalValidated(int game_mode) {
			int high_score = GameState.getHighScore(this, game_mode);
			
			String scoreHash = GameState.getSaltedMd5(String.valueOf(high_score));
			String secureHash = GameState.getHighScoreHash(this, game_mode);
			
			// Example: a stored score of 12000 whose hash does not match returns 0, so the sync
			// compares the remote score against 0 and keeps the rank whenever one is known.
			if (!scoreHash.equals(secureHash)) {
				Log.w("Fives", "Bad score for " + game_mode);
				high_score = 0;
			}
			return high_score;
		}
}
