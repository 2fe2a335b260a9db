/*
 * Announces that expert mode is unlocked with a short series of cards, then opens the game on a
 * 5x5 board. Each continue press increments tutorialStage and updateTutorialStep redraws the text
 * and icon; the last card also tops up undo and randomizer counts through GameState. A separate
 * share button captures the whole window as a bitmap, saves it as a PNG on external storage and
 * offers it through a send intent. If saving fails, it shares text alone. Finishing here writes
 * nothing to shared preferences.
 */
package com.melvivia.fives;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.NavUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class UnlockExpertActivity extends Activity {
	int tutorialStage = 0;
	/**
	 * Stages 1 to 3 follow the opening text, so the fourth press ends the sequence.
	 */
	private static final int TUTORIAL_STAGES = 4;
	AutofitTextView tutorial_text;
	Button continue_button;
	Button share_button;
	ImageView tutorial_icon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
    			WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		super.onCreate(savedInstanceState);
		// Called after requestWindowFeature, which must run before any content is set.
		setContentView(R.layout.activity_unlock);
		
		// set font
		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/tulpen.ttf");
		
		tutorial_icon = (ImageView)findViewById(R.id.mainIcon);
		tutorial_text = (AutofitTextView)findViewById(R.id.tutorialText);
		tutorial_text.setTypeface(tf);
		
		tutorial_text.setText(R.string.you_have_unlocked_expert_mode_); 
		
		continue_button = (Button) findViewById(R.id.continue_button);
		continue_button.setTypeface(tf);
		continue_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// go to next stage
				tutorialStage++;
				
				if (tutorialStage == TUTORIAL_STAGES) {
					// we have finished the activity. 
					
					// continue to the game screen
					Intent i = new Intent(UnlockExpertActivity.this, GameScreenActivity.class);
					i.putExtra("board_size", 5);  // 5x5 board
					startActivity(i);
					overridePendingTransition(0, R.layout.slide_up);
					// Finishing drops this screen from the back stack, so Back from the game skips
					// it.
					finish();
					
				} else {
					// we still have stuff to show
					updateTutorialStep();
				}
				
			}
		});
		
		share_button = (Button) findViewById(R.id.share_expert_button);
		share_button.setTypeface(tf);
		// Sharing works at any stage of the sequence and does not change tutorialStage.
		share_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// take screenshot
				takeScreenshot(); // will launch popup
			}
		});
		
	}
	
	/**
	 * Builds the screenshot path under the app's folder on external storage and creates the
	 * folders on first use. It returns null only when the folders are missing and cannot be
	 * created. The file name is fixed, so each share overwrites the previous screenshot.
	 */
	private File getOutputMediaFile(){ 

	    File mediaStorageDir = new File (Environment.getExternalStorageDirectory() + "/Android/data/"
	        		+ getApplicationContext().getPackageName() 
	        		+ "/Files");



	       if (!mediaStorageDir.exists()){ 
	               if (! mediaStorageDir.mkdirs()){ 
	                       return null; 
	                }  
	        }

	    

	     
	    String imageName = "share_screenshot.png";
	    return new File(mediaStorageDir.getPath() + File.separator + imageName);
	}
	

	
	/**
	 * Writes the bitmap as a PNG to the path from getOutputMediaFile and returns a file Uri for
	 * it. It returns null if no path is available or if writing throws. PNG is lossless, so the
	 * quality value 90 has no effect.
	 */
	private Uri storeImage(Bitmap image) {
		Uri uri = null;
	    File pictureFile = getOutputMediaFile();
	    if (pictureFile == null) {
	        Log.d("Fives",
	            "Error creating media file, check storage permissions: ");
	        return null;
	    } 
	    try {
	        FileOutputStream fos = new FileOutputStream(pictureFile);
	        image.compress(Bitmap.CompressFormat.PNG, 90, fos);
	        fos.close();
	        Log.w("Fives", "Successfully saved screenshot to " + pictureFile.getPath());
	        // The Uri is set only after the stream closes without error, so a failed write yields
	        // null.
	        uri = Uri.fromFile(pictureFile);
	    } catch (FileNotFoundException e) {
	        Log.d("Fives", "File not found: " + e.getMessage());
	    } catch (IOException e) {
	        Log.d("Fives", "Error accessing file: " + e.getMessage());
	    }  
	    return uri; // or null
	}
	
	
	/**
	 * Captures the full window by going from the layout to its root view, then hands the saved
	 * image to other apps through ACTION_SEND.
	 */
	private void takeScreenshot() {
	    View unlockLayout = findViewById(R.id.unlockLayout);
	    
	 // create bitmap screen capture
	    View rootView = unlockLayout.getRootView();
	    rootView.setDrawingCacheEnabled(true);
	    // The bitmap is taken while the drawing cache is enabled, because disabling the cache
	    // afterwards may release the cached bitmap.
	    Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
	    rootView.setDrawingCacheEnabled(false);
	    // store to file!
	    Uri imageUri = storeImage(bitmap);
	    
	    // A null Uri means storeImage could not create the folder or write the file.
	    if (imageUri == null) {
	    	
	    	// saving the screenshot failed, share text only
		    Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);
		    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.i_unlocked_expert_mode_in_fives_for_android_)+" http://share.example/game");
		    sendIntent.setType("text/plain");
		    startActivity(sendIntent);
	        
	        
	    } else {
		    Intent sendIntent = new Intent();
		    sendIntent.setAction(Intent.ACTION_SEND);
		    sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
		    sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.i_unlocked_expert_mode_in_fives_for_android_)+" http://share.example/game");
		    // The wildcard image type lets any app that accepts images receive the stream, with
		    // the text sent alongside it.
		    sendIntent.setType("image/*");
		    startActivity(sendIntent);
	        
	        
	    }
	    
	}// end of creation of screen capture screen
	
	
	
	
	@Override
	protected void onResume() {
		
		super.onResume();
		
	}

	
	@Override
	public void onStart() {
	    super.onStart();
	    // Paired with activityStop, so analytics time only the period the activity is visible.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }
	
	protected void updateTutorialStep() {
		
		// The click handler calls this only for stages 1 to 3; the fourth press leaves before
		// reaching it.
		switch (tutorialStage) {
    		case 0: tutorial_text.setText(R.string.you_ve_unlocked_expert_mode_);
	    		break; // this should never happen
    		case 1: 
    			tutorial_text.setText(R.string.a_new_game_board_is_now_available_to_you_);
    			tutorial_icon.setImageResource(R.drawable.big_game_board);
    			break;
    		case 2: 
    			tutorial_text.setText(R.string.you_have_also_unlocked_timed_mode_);
				tutorial_icon.setImageResource(R.drawable.timed_mode_icon);
    			break;
    		case 3: 
    			tutorial_text.setText(R.string.you_have_earned_5_undos_and_randomizers_);
    			// top up the player's undos and randomizers to 5
    			int undos = GameState.getUndoCount(this);
    			// Passes the difference to 5 rather than a flat 5, so a player holding 2 gets 3
    			// added, and one holding more than 5 keeps them.
    			GameState.addUndos(this, Math.max(0, 5 - undos));
    			int regens = GameState.getRegenCount(this);
    			GameState.addRegens(this, Math.max(0, 5 - regens));
    			
				tutorial_icon.setImageResource(R.drawable.big_black_icon);
				// The relabeled button marks the press that reaches TUTORIAL_STAGES and starts
				// expert play.
				continue_button.setText(R.string.play_expert_mode);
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
            // Up returns to the parent activity declared for this one in the manifest.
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
