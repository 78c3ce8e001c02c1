package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.cyvimex.common.core.Logger;

/**
 * Children are laid side by side, starting one first-child width to the left. show() and hide()
 * slide the content by 100 dp.
 */
public class PartLayout extends ViewGroup {
	boolean shown = false;
	private int scrollX;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private float density;
	private int touchSlop;

	public PartLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PartLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		scroller = new Scroller(context);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		density = getResources().getDisplayMetrics().density;
	}

	protected int dpToPx(float dp) {
		// Rounds to the nearest pixel: 100 dp at density 1.5 gives 150 px.
		return (int) (dp * density + 0.5f);
	}

	public boolean isShowing() {
		return shown;
	}

	public void show() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		shown = true;
		scrollX = 0;
		Logger.debug("robet", "PartLayout show() scrollX=" + scrollX + ";getWidth=" + getWidth());
		// A negative scroll moves the content right, revealing the off-screen first child. scrollX
		// records the end point so that hide() starts from it.
		scroller.startScroll(scrollX, 0, -dpToPx(100), 0, 1000);
		invalidate();
		scrollX = -dpToPx(100);
	}

	public void hide() {
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		shown = false;
		Logger.debug("robet", "PartLayout hide() scrollX=" + scrollX + ";getWidth=" + getWidth());
		// Starts from the stored scrollX: -100 dp after show(), or 0 if show() never ran.
		scroller.startScroll(scrollX, 0, dpToPx(100), 0, 1000);
		invalidate();
		scrollX = 0;
	}

	@Override
	public void computeScroll() {
		// 系统在绘制的时候会调用这个computeScroll()方法
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			// 手指滑动速度观察
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		// Consumes every touch. Movements are only recorded in the tracker.
		return true;
	}

	/**
	 * Lays the visible children out side by side, starting one first-child
	 * width to the left of this layout.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Needs at least one child. The first child starts fully off-screen to the left, for
		// example at -480 for a 480 px wide child.
		int startLeft = -getChildAt(0).getMeasuredWidth();
		int childCount = getChildCount();
		Log.d("robet", "PartLayout onLayout childCount=" + childCount);
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int childWidth = child.getMeasuredWidth();
				child.layout(startLeft, 0, startLeft + childWidth, child.getMeasuredHeight());
				startLeft = startLeft + childWidth;
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The children are given the same width and height as this layout
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		// Both dimensions must be EXACTLY, or measuring throws.
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("PartLayout only can run at EXACTLY mode!");
		}

		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			throw new IllegalStateException("PartLayout only can run at EXACTLY mode!");
		}

		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			// Each child receives this layout's own specs, so every child matches its size.
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Every measure puts the scroll at the end point of the last show() or hide(), so a
		// shown panel stays shown.
		scrollTo(scrollX, 0);
	}
}
