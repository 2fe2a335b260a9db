/*
 * Runs the app under Robolectric from its launcher activity and prints the texts of the first
 * screen that stays open. While the current activity is finishing, the loop follows the intent it
 * started, so screens that hand over and close are passed through. collect() gathers the shown,
 * non-empty TextViews, and top() orders them by on-screen height before printing.
 */
package com.melvivia.fives;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android would: the manifest's launcher activity, then the activity it hands
 * over to when it finishes itself, and prints the texts on screen from top to bottom.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// get(0) takes the first match and throws IndexOutOfBoundsException if this package
		// declares no launcher activity.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
		Activity activity = start(Class.forName(info.activityInfo.name), launch);
		// getNextStartedActivity removes the intent it returns, so each pass reads the intent of
		// the activity just built.
		while (activity.isFinishing()) {
			Intent next = shadowOf(activity).getNextStartedActivity();
			activity = start(Class.forName(next.getComponent().getClassName()), next);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		List<TextView> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		// Only the vertical position is compared, and List.sort is stable, so texts on one row
		// keep their view-tree order.
		texts.sort((a, b) -> Integer.compare(top(a), top(b)));
		for (TextView t : texts) {
			System.out.println("  " + t.getText());
		}
	}

	@SuppressWarnings("unchecked")
	private static Activity start(Class<?> type, Intent intent) {
		return Robolectric.buildActivity((Class<Activity>) type, intent).setup().get();
	}

	private static int top(View v) {
		int[] xy = new int[2];
		v.getLocationOnScreen(xy);
		return xy[1];
	}

	private static void collect(View v, List<TextView> out) {
		// isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
		// skipped as a whole.
		if (!v.isShown()) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add((TextView) v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}
}
