/*
 * ListView that draws itself through a camera transform and records its size after each dispatch
 * of its children.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ListView;

public class RotateListView extends ListView {

    private int viewHeight;
    private int viewWidth;
    private Matrix matrix = new Matrix();
    private Camera camera = new Camera();

    public RotateListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // The size is read after the children are drawn and is only logged here.
        viewWidth = getWidth();
        viewHeight = getHeight();

        Log.d("jdoe", "RotateListView dispatchDraw bWidth=" + viewWidth + ";bHeight=" + viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // mirror the list horizontally
        Matrix matrix = canvas.getMatrix();
        // save and restore leave the camera unchanged after the matrix is built, so the translate
        // and rotation don't pile up frame after frame.
        camera.save();
        camera.translate(getWidth(), 0, 0);
        camera.rotateY(180);
        // getMatrix overwrites the matrix read from the canvas, so the canvas ends up carrying
        // only the camera transform.
        camera.getMatrix(matrix);
        camera.restore();
        canvas.setMatrix(matrix);
        super.onDraw(canvas);
    }
}
