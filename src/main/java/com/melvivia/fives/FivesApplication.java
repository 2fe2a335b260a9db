/*
 * Application subclass whose startup only defers to the default behavior.
 */
package com.melvivia.fives;

import android.app.Application;

public class FivesApplication extends Application {
	
	   @Override
	   public void onCreate() {
	       super.onCreate();
	   }
}
