// Stand-in for SuperToasts' SuperActivityToast: not the real library; a small replacement that shows a text with an icon over the activity.
package com.github.johnpersano.supertoasts;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SuperActivityToast {
	private final Activity activity;
	private final TextView view;
	private int duration = 2000;
	private int buttonTypefaceStyle; // there is no button: only kept
	private boolean touchToDismiss;

	public SuperActivityToast(Activity activity) {
		this.activity = activity;
		view = new TextView(activity);
		view.setBackgroundColor(0xFFF2F2F2);
		view.setTextColor(Color.BLACK);
		view.setGravity(Gravity.CENTER_VERTICAL);
		view.setPadding(32, 24, 32, 24);
		view.setCompoundDrawablePadding(24);
	}

	public void setText(CharSequence text) {
		view.setText(text);
	}

	public void setBonusIcon(int drawableId) {
		view.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
	}

	public void setDuration(int ms) {
		duration = ms;
	}

	public void setButtonTypefaceStyle(int style) {
		buttonTypefaceStyle = style;
	}

	public void setTextColor(int color) {
		view.setTextColor(color);
	}

	public void setTouchToDismiss(boolean touchToDismiss) {
		this.touchToDismiss = touchToDismiss;
	}

	public void show() {
		if (view.getParent() != null) {
			return;
		}
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		Runnable dismiss = () -> content.removeView(view);
		if (touchToDismiss) {
			view.setOnClickListener(v -> dismiss.run());
		}
		view.postDelayed(dismiss, duration);
	}
}
