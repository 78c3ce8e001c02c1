/*
 * EditText that limits input to 20 characters and sets up a blue stroke paint; drawing and touch
 * handling go straight to EditText.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class TitleEditText extends EditText {

    private Paint borderPaint;

    public TitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.BLUE);

        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(20); //限制输入字符数量
        // setFilters replaces the whole filter array, so filters set from XML attributes such as
        // maxLength give way to this single one.
        this.setFilters(filters);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

}
