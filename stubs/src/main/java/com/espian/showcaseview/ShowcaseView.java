// Stand-in for ShowcaseView: not the real library; a small replacement that shows a title and details over the activity until tapped.
package com.espian.showcaseview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.espian.showcaseview.targets.ViewTarget;

public class ShowcaseView extends LinearLayout {
	private ShowcaseView(Context context, String title, String details) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setPadding(48, 48, 48, 48);
		setBackgroundColor(0xE0000000);
		addView(text(context, title, 24));
		addView(text(context, details, 16));
		setOnClickListener(v -> ((ViewGroup) getParent()).removeView(this));
	}

	private static TextView text(Context context, String s, float sp) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setTextColor(Color.WHITE);
		t.setTextSize(sp);
		t.setGravity(Gravity.CENTER);
		return t;
	}

	public static ShowcaseView insertShowcaseView(ViewTarget target, Activity activity, String title, String details) {
		// The target is ignored here and nothing marks its view. The real ShowcaseView highlights
		// the target view under the overlay.
		ShowcaseView sv = new ShowcaseView(activity, title, details);
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(sv, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return sv;
	}
}
