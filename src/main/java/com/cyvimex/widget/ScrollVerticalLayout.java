/*
 * FrameLayout whose content can be dragged vertically and springs back to scroll offset zero when
 * released. onInterceptTouchEvent takes a gesture from the children once it moves past the touch
 * slop, or when it starts while a spring-back is still running. onTouchEvent then scrolls by each
 * move, and on release starts the Scroller back to zero, which computeScroll steps through frame
 * by frame. The two touch methods share scrollState and lastTouchY. Any measure pass also puts the
 * content back at offset zero.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

public class ScrollVerticalLayout extends FrameLayout {
    private Scroller scroller;
    private float lastTouchY;

    private int scrollState = 0; // 0，不滚动，1，滚动
    private int touchSlop;

    private VelocityTracker velocityTracker;

    public ScrollVerticalLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollVerticalLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        scroller = new Scroller(context);

        touchSlop = ViewConfiguration.get(getContext())
                .getScaledTouchSlop();
    }

    public void scrollBack() {
        int dy = -getScrollY();
        // The duration is twice the distance, in ms: at offset 150 px, dy is -150 and the return
        // takes 300 ms, while at offset 0 the duration is 0.
        scroller.startScroll(0, getScrollY(), 0, dy, 2 * Math.abs(dy));
        invalidate();
    }

    @Override
    public void computeScroll() {
        Log.d("jdoe", "computeScroll ");
        // computeScrollOffset returns false once the animation has finished, which ends the
        // postInvalidate loop.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Once a drag has been decided, later moves are taken without checking the slop again.
        if (action == MotionEvent.ACTION_MOVE && scrollState != 0) {
            return true;
        }

        float y = ev.getY();
        switch (action) {
        case MotionEvent.ACTION_DOWN: {
            lastTouchY = y;
            // A touch that lands while the spring-back is still running is taken at once, so the
            // finger catches the moving content.
            scrollState = scroller.isFinished() ? 0 : 1;
            break;
        }
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL: {
            scrollState = 0;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // The distance is measured from the down point, because lastTouchY is not updated
            // here; with a slop of 8, a move of 10 px starts interception.
            if ((int) Math.abs(lastTouchY - y) > touchSlop) {
                scrollState = 1;
            }
            break;
        }
        }

        return scrollState != 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        scrollTo(0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The tracker is created on the first event and released on up.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        int action = event.getAction();
        float y = event.getY();

        switch (action) {
        case MotionEvent.ACTION_UP: {
            velocityTracker.computeCurrentVelocity(1000);
            // Release always returns the content to offset zero.
            scrollBack();

            if (velocityTracker != null) {
                velocityTracker.recycle();
                velocityTracker = null;
            }
            scrollState = 0;
            break;
        }
        case MotionEvent.ACTION_DOWN: {
            // Stops a running spring-back so the new drag starts from the content's current
            // position.
            if (!scroller.isFinished()) {
                scroller.abortAnimation();
            }
            lastTouchY = y;
            break;
        }
        case MotionEvent.ACTION_MOVE: {
            // A finger moving up 20 px gives dy 20, and scrollBy raises scrollY, so the content
            // follows the finger.
            int dy = (int) (lastTouchY - y);
            lastTouchY = y;
            scrollBy(0, dy);
            break;
        }

        case MotionEvent.ACTION_CANCEL: {
            scrollState = 0;
            break;
        }
        }
        // Returning true for every event keeps the rest of the gesture coming to this layout.
        return true;
    }

}
