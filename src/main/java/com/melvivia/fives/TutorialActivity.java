/*
 * Walks a first-time player through a fixed series of full-screen tutorial cards, then hands off
 * to the game. Each continue press advances tutorialStage, and updateTutorialStep swaps the text
 * and icon for that stage. When the counter reaches the stage total, the activity records
 * completion in shared preferences, starts the game screen on a 4x4 board and finishes itself.
 * Analytics tracking follows the activity's visible lifetime.
 */
package com.melvivia.fives;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

public class TutorialActivity extends Activity {
	/**
	 * Index of the card on screen. It starts at 0 for the welcome text set in onCreate and is
	 * advanced only by the continue button.
	 */
	int tutorialStage = 0;
	/**
	 * Number of presses that ends the tutorial. Cards 1 to 5 follow the welcome, so the sixth
	 * press (stage 6) launches the game.
	 */
	private static final int TUTORIAL_STAGES = 6;
	AutofitTextView tutorial_text;
	Button continue_button;
	ImageView tutorial_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView adds content, so this has to
		// come before the layout call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		
		// set font
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
		
		tutorial_icon = (ImageView)findViewById(R.id.mainIcon);
		tutorial_text = (AutofitTextView)findViewById(R.id.tutorialText);
		tutorial_text.setTypeface(tf);
		
		tutorial_text.setText(R.string.welcome_to_fives);
		
		continue_button = (Button) findViewById(R.id.continue_button);
		continue_button.setTypeface(tf);
		continue_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go to next stage
				tutorialStage++;
				
				if (tutorialStage == TUTORIAL_STAGES) {
					// we have finished the tutorial. 
					
					// MARK TUTORIAL AS COMPLETE in shared prefs
					SharedPreferences sp = getSharedPreferences("tutorial", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putBoolean("complete", true);
					// commit writes the flag synchronously, so it is stored before the game screen
					// starts.
					editor.commit();
					
					// continue to the game screen
					Intent i = new Intent(TutorialActivity.this, GameScreenActivity.class);
					i.putExtra("board_size", 4);  // 4x4 board
					startActivity(i);
					overridePendingTransition(0, R.layout.slide_up);
					// Finishing removes the tutorial from the back stack, so Back from the game
					// does not reopen it.
					finish();
					
				} else {
					// we still have tutorial to go through
					updateTutorialStep();
				}
				
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop in onStop, so analytics count only the time the activity is
	    // visible.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	
	protected void updateTutorialStep() {
		
		switch (tutorialStage) {
    		case 0: tutorial_text.setText(R.string.welcome_to_fives);
	    		break; // this should never happen
    		case 1: 
    			tutorial_text.setText(R.string.combine_2_and_3_to_get_5);
    			tutorial_icon.setImageResource(R.drawable.tutorial_two_three);
    			break;
    		case 2: 
    			tutorial_text.setText(R.string.combine_like_numbers_to_double_them);
				tutorial_icon.setImageResource(R.drawable.tutorial_combine_multiples);
    			break;
    		case 3: 
    			tutorial_text.setText(R.string.the_entire_board_moves_until_reaching_an_edge);
				tutorial_icon.setImageResource(R.drawable.tutorial_moving);
    			break;
    		case 4: 
    			tutorial_text.setText(R.string.study_the_next_piece_to_plan_your_move);
				tutorial_icon.setImageResource(R.drawable.tutorial_next_piece);
    			break;
    			
    		case 5: 
    			// Relabeling the button here shows that the next press reaches TUTORIAL_STAGES and
    			// starts the game.
    			continue_button.setText(R.string.let_s_play_);
    			tutorial_text.setText(R.string.get_the_highest_numbers_you_can_);
				tutorial_icon.setImageResource(R.drawable.tutorial_lower_high_score);
    			break;
		}
		
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu has no entries.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean retValue;
		
		switch (item.getItemId()) {
            // The Up button returns to the parent activity declared for this one in the manifest.
            case android.R.id.home:
                    NavUtils.navigateUpFromSameTask(this);
                    retValue = true;
                    break;
            default:
                    retValue = super.onOptionsItemSelected(item);
                    break;
		}
		
		return retValue;
	}

}
