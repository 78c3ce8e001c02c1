/*
 * Lays the children out in a row and pages between them by changing the scroll offset.
 * onInterceptTouchEvent decides when a gesture leaves the children and comes here. onTouchEvent
 * then follows the finger and, on release or cancel, picks a page by fling speed or by position
 * and passes it to snapToPage. snapToPage starts the Scroller, and computeScroll applies its
 * progress frame by frame. currentPage is shared by layout, touch handling and removeAllViews.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Horizontal pager: each child is one page as wide as this layout. A drag beyond the touch slop
 * moves the pages, and the release snaps to the nearest page (or the next one in the fling
 * direction) and reports the new page index.
 */
public class ScrollLayout extends ViewGroup {
	/**
	 * In pixels per second, the unit set by computeCurrentVelocity(1000) below.
	 */
	private static final int SNAP_VELOCITY = 600;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * The page the layout is aligned to; it changes only in snapToPage and removeAllViews.
	 */
	private int currentPage = 0;
	private float downX, lastX;
	private boolean dragging;
	private OnItemSelectedListener pageListener;

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setPageChangeListener(OnItemSelectedListener listener) {
		pageListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					getChildMeasureSpec(heightMeasureSpec, 0, child.getLayoutParams().height));
			height = Math.max(height, child.getMeasuredHeight());
		}
		// The layout is as tall as its tallest page, resolved against the parent's spec.
		setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
	}

	/** The pages are being rebuilt: show the first one again. */
	@Override
	public void removeAllViews() {
		super.removeAllViews();
		// Stops a running snap, which would otherwise move the rebuilt pages away from page 0 on
		// the next computeScroll.
		scroller.forceFinished(true);
		currentPage = 0;
		scrollTo(0, 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// All children have the same measured width, so child i starts at i times the width;
			// at a width of 480 the third child starts at 960.
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
			left += child.getMeasuredWidth();
		}
		if (changed) {
			// After a size change the pages are realigned so the current page still fills the
			// view.
			scrollTo(currentPage * getWidth(), 0);
		}
	}

	@Override
	public void computeScroll() {
		// Returns true while a scroll is running; postInvalidate leads to another computeScroll on
		// the next frame until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = event.getX();
			// A touch during a running snap is taken at once, so the finger catches the moving
			// pages.
			dragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			// Taps stay with the page's grid; only a horizontal drag is taken over.
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			break;
		default:
			// Up and cancel end the drag, so the next gesture starts out with the children.
			dragging = false;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// One tracker per gesture: it is obtained on the first event and recycled on release.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float x = event.getX();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			// A finger moving left scrolls toward the next page: lastX 200 and x 180 give
			// scrollBy(20).
			scrollBy((int) (lastX - x), 0);
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float velocity = velocityTracker.getXVelocity();
			// The width is kept at least 1 so the page division below cannot divide by zero before
			// layout.
			int width = Math.max(getWidth(), 1);
			// A positive velocity means the finger moved right, which goes back one page; no fling
			// passes either end.
			if (velocity > SNAP_VELOCITY && currentPage > 0) {
				snapToPage(currentPage - 1);
			} else if (velocity < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				snapToPage(currentPage + 1);
			} else {
				// Rounds to the nearest page: at a width of 480, scrollX 250 gives (250 + 240) /
				// 480 = 1, and scrollX 200 gives 0.
				snapToPage((getScrollX() + width / 2) / width);
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	private void snapToPage(int page) {
		// Clamped to the existing pages; with no children the bound is -1, and the outer max gives
		// 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int dx = page * getWidth() - getScrollX();
		// The duration is twice the distance in milliseconds, so a 480-pixel snap takes 960 ms.
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
		invalidate();
		// Snapping back to the same page starts the scroll but reports nothing.
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onItemSelected(page);
			}
		}
	}
}
