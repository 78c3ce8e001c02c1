/*
 * Draws the adapter's texts as rows centred on a highlighted middle row, and turns vertical drags
 * into changes of currentItem. offset holds the part of the drag smaller than half a row and
 * shifts every drawn row by that amount. Release or cancel sets offset back to 0, so the current
 * item settles into the middle. setAdapter and setCurrentItem reset offset too. A missing or empty
 * adapter leaves nothing to draw and makes drags change no item.
 */
package com.cyvimex.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical picker over the adapter's texts. The current item sits in the middle row; dragging moves
 * one item per row height, wrapping around the ends when cyclic.
 */
public class WheelView extends View {

    private WheelAdapter adapter;

    private int currentItem;

    private boolean cyclic;

    /**
     * Sets the measured height; with an even count there is no single middle row in that height.
     */
    private int visibleItems = 5;

    /**
     * Forty density-independent pixels, rounded: at density 2 a row is 80 px.
     */
    private final int itemHeight;

    /**
     * offset is the drag not yet turned into an item change, and lastY is the previous touch
     * position.
     */
    private float offset, lastY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WheelView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density + 0.5f);
        paint.setTextSize(18 * density);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // A new list starts at its first item with no drag in progress.
        currentItem = 0;
        offset = 0;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void setVisibleItems(int count) {
        // The measured height depends on this count, so a new layout pass is requested.
        visibleItems = count;
        requestLayout();
    }

    public void setCurrentItem(int index) {
        int count = count();
        if (count == 0) {
            return;
        }
        // A cyclic wheel wraps both ways: with 5 items, -1 becomes 4 and 7 becomes 2. Otherwise
        // the index is clamped, so 7 becomes 4.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height asks for every visible row: 5 rows of 80 px request 400 px.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(visibleItems * itemHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // A translucent white band marks the middle row behind the texts.
        paint.setColor(0x33FFFFFF);
        canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);
        int count = count();
        // One extra row is drawn on each side, so rows sliding in while offset is not zero already
        // show; with 5 visible rows, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.WHITE : Color.GRAY);
            // Subtracting half of ascent plus descent puts the text's visual centre on the row
            // centre, and offset moves every row with the finger.
            float y = centerY + i * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            // Accumulates the drag since the last event; a downward drag makes offset positive.
            offset += event.getY() - lastY;
            lastY = event.getY();
            int count = count();
            if (count == 0) {
                break;
            }
            // Moving up by half a row brings the next item to the middle, down the previous one.
            while (offset < -itemHeight / 2f && (cyclic || currentItem < count - 1)) {
                // Each half row of upward drag brings the next item up: offset -100 at a row
                // height of 80 becomes item + 1 and offset -20. Without cyclic this stops at the
                // last item, and offset keeps growing.
                currentItem = (currentItem + 1) % count;
                offset += itemHeight;
            }
            while (offset > itemHeight / 2f && (cyclic || currentItem > 0)) {
                currentItem = (currentItem - 1 + count) % count;
                offset -= itemHeight;
            }
            break;
        default:
            // Up, cancel and any other action drop the partial drag, which snaps the current item
            // back to the middle.
            offset = 0;
        }
        invalidate();
        // Always claims the event, so the view keeps receiving the moves of the gesture.
        return true;
    }
}
