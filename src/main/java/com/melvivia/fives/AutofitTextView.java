package com.melvivia.fives;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its width on one line, between 8sp and the
 * size the layout gave it.
 */
public class AutofitTextView extends TextView {
	private float maxSize, minSize;

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxSize = getTextSize();
		minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				getResources().getDisplayMetrics());
	}

	/** Does nothing while the view has no width, which includes the super constructor. */
	private void refit(int width) {
		int avail = width - getPaddingLeft() - getPaddingRight();
		if (width <= 0 || avail <= 0) return;
		TextPaint paint = new TextPaint(getPaint());
		String text = getText().toString();
		float size = maxSize;
		paint.setTextSize(size);
		while (size > minSize && paint.measureText(text) > avail) {
			size = Math.max(minSize, size - 1);
			paint.setTextSize(size);
		}
		if (size != getTextSize()) {
			setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		refit(getWidth());
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) refit(w);
	}
}
