/*
 * Adds a bounce at the list edges: when a drag pulls past the top or bottom, the view's scroll
 * offset follows half the drag instead of the list scrolling. On release, run is posted and steps
 * the offset back toward 0 with ever larger steps, then snaps to 0. touchStartY and mDistance hold
 * the gesture state, and nonzero values mark a bounce still in progress.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ListView;

public class CyvimexListView extends ListView implements Runnable {

	public CyvimexListView(Context context) {
		super(context);
	}
	
	public CyvimexListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CyvimexListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private float touchStartY = 0.0f;
    private int mDistance = 0;
    private int mStep = 10;
    private boolean mReverse = false;
    @Override
	public boolean onTouchEvent(MotionEvent event) {
        boolean ret = true;
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // While a bounce is still running, a press goes to the ListView instead of starting a
            // new pull.
            if (touchStartY != 0 || mDistance != 0) {
                ret = super.onTouchEvent(event);
                break;
            }
            touchStartY = event.getY();
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            if (mDistance != 0) {
                mStep = 1;
                // A positive distance means the bottom was pulled up, and the step restarts at 1.
                mReverse = (mDistance >= 0);
                post(this);
            } else {
                touchStartY = 0.0f;
                mDistance = 0;
                ret = super.onTouchEvent(event);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchStartY == 0) {
                mDistance = 0;
                ret = super.onTouchEvent(event);
                break;
            }
            mDistance = (int) (touchStartY - event.getY());
            // Overscroll only when pulling past the top or bottom edge
            if ((mDistance < 0 && getFirstVisiblePosition() == 0
                    && (getChildCount() == 0 || getChildAt(0).getTop() == 0))
                    || (mDistance > 0 && getLastVisiblePosition() == getCount() - 1)) {
                // Halving gives resistance: an 80 px drag moves the content 40 px.
                mDistance = mDistance / 2;
                scrollTo(0, mDistance);
                break;
            }
            mDistance = 0;
            ret = super.onTouchEvent(event);
            break;
        default:
            ret = super.onTouchEvent(event);
            break;
        }
        return ret;
    }
   

    @Override
    public void run() {
        Log.d("robet","CyvimexListView----run() mDistance=" + mDistance + ";mStep=" + mStep);
        // Example with 40 and mReverse true: 39, then 28 with step 11, then 7 with step 21, then
        // -24 with step 31, which is at or below 0, so it snaps to 0.
        mDistance += mDistance > 0 ? -mStep : mStep;
        scrollTo(0, mDistance);
        if ((!mReverse || mDistance <=0) && (mReverse || mDistance >= 0)) {
            scrollTo(0, 0);
            mDistance = 0;
            touchStartY = 0.0f;
        } else {
            mStep += 10;
            // Each step adds 10 to the next, and steps are 10 ms apart.
            postDelayed(this, 10);
        }
    }
}
