/*
 * Shrinks the text size one pixel at a time until the text fits the view width minus compound
 * padding, stopping at minTextSize. The search starts from the size read at construction, so a
 * shorter text can grow back to it. It reruns whenever the width or the text changes.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * 
 * 该控件限制对应的Text/View/Select View不要超过指定的宽度，如果超过则自动减小 字体大小，直到符合条件
 * 
 */
public class AutoTextView extends TextView {
	private static float minTextSize = 5;
	private Paint paint;

	/** 当前字体大小 */
	private float currentTextSize;
	private float lowerBound;
	private Resources resources;

	/** 默认字体大小 */
	private static float defaultTextSize = 12f;

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.set(getPaint());

		currentTextSize = getTextSize();
		// A starting size of 5 or less is replaced by 12, which then becomes the upper bound.
		if (currentTextSize <= minTextSize) {
			currentTextSize = defaultTextSize;
		}
		lowerBound = minTextSize;
		resources = getContext().getResources();
	}

	private void fitText(String text, int textViewWidth) {
		if (textViewWidth <= 0) {
			return;
		}

		int targetWidth = textViewWidth - getCompoundPaddingLeft()
				- getCompoundPaddingRight();
		float minRange = lowerBound;
		float maxRange = currentTextSize;
		float threshold = 1.0f;
		float size = maxRange;
		paint.setTextSize(size);

		// Example: a start of 30 px, with text 250 px wide against a target of 200, steps down to
		// 29, 28 and so on until the measured width is at most 200 or the size reaches 5.
		while ((size > minRange) && (paint.measureText(text) > targetWidth)) {
			size -= threshold;
			if (size <= minRange) {
				size = minRange;
				break;
			} else {
				paint.setTextSize(size);
			}
		}
		// The paint works in pixels but setTextSize(float) takes sp, so 30 px at a scaled density
		// of 2 is set as 15 sp.
		float scaledSize = size / resources.getDisplayMetrics().scaledDensity;
		setTextSize(scaledSize);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (w != oldw) {
			fitText(getText().toString(), w);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		fitText(text.toString(), getWidth());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are never consumed, so they pass to the parent.
		return false;
	}

}
