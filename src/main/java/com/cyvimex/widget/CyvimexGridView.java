/*
 * Lets a GridView be dragged vertically by its own scroll offset, and eases it back to offset 0
 * when the finger lifts. onInterceptTouchEvent sets mTouchState to 1 once a vertical move exceeds
 * the touch slop, or on a press while a scroll-back is still running. onTouchEvent then shifts the
 * content by each move's delta, and on release starts the Scroller back to 0. computeScroll
 * applies the Scroller's position on each frame. mTouchState and mLastMotionY are shared by both
 * touch methods.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.Scroller;

public class CyvimexGridView extends GridView {
    public CyvimexGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 0 means idle and 1 means a drag is in progress.
     */
    private int mTouchState = 0; // 正常
    private Scroller mScroller; // 自动滚动效果
    private float mLastMotionY; // 记录上一次y动向
    private int mTouchSlop; // 用于判断是否移动了的阀值
    private VelocityTracker mVelocityTracker; // 获取用户手指滑过的速度

    public CyvimexGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void scrollToTop() {
        // 慢慢滚回去
        int dy = -getScrollY();
        // Takes 2 ms per pixel, so an offset of 150 px returns in 300 ms.
        mScroller.startScroll(0, getScrollY(), 0, dy, Math.abs(dy) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // 系统在绘制的时候会调用这个computeScroll()方法
        if (mScroller.computeScrollOffset()) {
            Log.d("robet", "CyvimexGridView computeScroll enter");
            // postInvalidate keeps frames coming, so computeScroll runs again until
            // computeScrollOffset reports the scroll finished.
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        Log.d("robet", "CyvimexGridView onInterceptTouchEvent action=" + action + ";mTouchState=" + mTouchState);
        // 滑动时拦截点击事件
        if ((action == MotionEvent.ACTION_MOVE) && (mTouchState != 0)) {
            // Once dragging, every move is taken from the children without further checks.
            return true;
        }
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // 如果y坐标移动超过mTouchSlop值，则判断为滚动
                final int yDiff = (int) Math.abs(mLastMotionY - y);
                if (yDiff > mTouchSlop) mTouchState = 1;
                break;
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                // A press during a running scroll-back is intercepted at once, so the finger takes
                // over the motion.
                mTouchState = mScroller.isFinished() ? 0 : 1;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mTouchState = 0;
                break;
        }
        Log.d("robet", "CyvimexGridView onInterceptTouchEvent ---- result=" + (mTouchState != 0));
        return mTouchState != 0;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            // 手指滑动速度观察
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        Log.d("robet", "CyvimexGridView onTouchEvent action=" + action + ";mTouchState=" + mTouchState);
        final float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Stops the scroll-back so the drag continues from the current offset.
                    mScroller.abortAnimation();
                }
                mLastMotionY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                final int deltaY = (int) (mLastMotionY - y);
                mLastMotionY = y;
                // A finger moving down 10 px gives deltaY -10, which shifts the content down by
                // 10.
                scrollBy(0, deltaY);
                break;
            case MotionEvent.ACTION_UP: // 松手后慢慢滚回去
                mVelocityTracker.computeCurrentVelocity(1000);
                // Release always eases back to offset 0; the tracker is recycled and nulled so the
                // next gesture obtains a new one.
                scrollToTop();
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                mTouchState = 0;
                break;
            case MotionEvent.ACTION_CANCEL:
                mTouchState = 0;
                break;
        }
        // Events of a drag are consumed here; all others also reach GridView, so a tap clicks its
        // item.
        return mTouchState != 0 ? true : super.onTouchEvent(event);
    }
}
