/*
 * Two-state switch drawn from three bitmaps: an on background, an off background and a knob. Touch
 * events set touching and touchX, and onDraw places the background and knob from them, or from
 * checked when the view is not being touched. On release the new state depends on which half of
 * the background the finger left, and the listener hears only real changes. The view sizes itself
 * to the on background, and its bitmaps are recycled on detach and decoded again on attach, so
 * drawing and measuring depend on them being loaded.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cyvimex.common.core.Logger;
import com.cyvimex.simple.R;

public class SwitchView extends View implements View.OnTouchListener {
    private Bitmap onBackground;
    private Bitmap offBackground;
    private Bitmap slipBitmap;

    private Rect onRect;
    private Rect offRect;

    private float downX;
    private float touchX;

    private SwitchListener listener;

    private boolean touching = false;
    private boolean checked = false;
    private boolean hasListener = false;

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwitchView(Context context) {
        super(context);
        init();
    }

    private void init() {
        setOnTouchListener(this);
        loadBitmaps(R.drawable.switch_on_background,
                R.drawable.switch_off_background,
                R.drawable.switch_slip);
    }

    protected void loadBitmaps(int onResId, int offResId, int slipResId) {
        onBackground = BitmapFactory.decodeResource(getResources(), onResId);
        offBackground = BitmapFactory.decodeResource(getResources(), offResId);
        slipBitmap = BitmapFactory.decodeResource(getResources(), slipResId);
        // onRect puts the knob at the right end: with a 100 px off background and a 40 px knob it
        // spans 60 to 100, while offRect starts at 0.
        onRect = new Rect(offBackground.getWidth() - slipBitmap.getWidth(), 0,
                offBackground.getWidth(),
                slipBitmap.getHeight());
        offRect = new Rect(0, 0, slipBitmap.getWidth(), slipBitmap.getHeight());
    }

    public void setOnSwitchListener(SwitchListener listener) {
        this.listener = listener;
        this.hasListener = true;
    }

    public void setChecked(boolean checked) {
        // Changes the state without calling the listener.
        this.checked = checked;
        invalidate();
    }

    @Override
    public void destroyDrawingCache() {
        super.destroyDrawingCache();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching recycles the bitmaps, so a view attached again loads them anew.
        if (onBackground == null) {
            loadBitmaps(R.drawable.switch_on_background,
                    R.drawable.switch_off_background,
                    R.drawable.switch_slip);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Logger.debug("jdoe", "SwitchView onDetachedFromWindow() ");
        if (onBackground != null) {
            onBackground.recycle();
            onBackground = null;
        }
        if (offBackground != null) {
            offBackground.recycle();
            offBackground = null;
        }
        if (slipBitmap != null) {
            slipBitmap.recycle();
            slipBitmap = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        // While touched, the background follows the finger, split at half the background width;
        // otherwise it follows the checked state, as the knob does.
        if (touching ? touchX < onBackground.getWidth() / 2 : !checked) {
            canvas.drawBitmap(offBackground, matrix, paint);
        } else {
            canvas.drawBitmap(onBackground, matrix, paint);
        }

        float l = 0;
        if (touching) {
            // While touched, the knob is centered under the finger: with a 100 px background, a 40
            // px knob and touchX 30, l is 10.
            if (touchX > onBackground.getWidth()) {
                l = onBackground.getWidth() - slipBitmap.getWidth();
            } else {
                l = touchX - slipBitmap.getWidth() / 2;
            }
        } else {
            if (checked) {
                l = onRect.left;
            } else {
                l = offRect.left;
            }
        }

        // The clamp keeps the knob inside the background: touchX 10 gives -10, raised to 0, and
        // touchX 90 gives 70, lowered to 60.
        if (l < 0) {
            l = 0;
        } else if (l > onBackground.getWidth() - slipBitmap.getWidth()) {
            l = onBackground.getWidth() - slipBitmap.getWidth();
        }
        canvas.drawBitmap(slipBitmap, l, 0, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size is the on background's, whatever measure specs the parent passes.
        setMeasuredDimension(onBackground.getWidth(), onBackground.getHeight());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A press beyond the background's right or bottom edge returns false without starting
            // a drag.
            if (event.getX() > onBackground.getWidth() || event.getY() > onBackground.getHeight()) {
                return false;
            }
            touching = true;
            downX = event.getX();
            touchX = downX;
            break;
        case MotionEvent.ACTION_MOVE:
            touchX = event.getX();
            break;
        case MotionEvent.ACTION_UP:
            touching = false;
            boolean oldChecked = checked;
            // The half width uses integer division, so a 101 px background splits at 50, and a
            // release at x 50 counts as on.
            if (event.getX() >= onBackground.getWidth() / 2) {
                checked = true;
            } else {
                checked = false;
            }
            // The listener is called only when the state actually flips.
            if (hasListener && (oldChecked != checked)) {
                listener.onSwitched(checked);
            }
            break;
        }
        // Every action, including ones not handled above, redraws the view.
        invalidate();
        return true;
    }

}
