/*
 * Computes an animation frame as one matrix: a rotation about the view's centre, followed by a
 * translation. Both are linear in the interpolated time. The centre is found in initialize, which
 * runs before any frame is drawn.
 */
package com.cyvimex.widget;

import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves a view by the given deltas while spinning it about its own centre.
 */
class ArcMoveAnimation extends Animation {

    private final float fromX, toX, fromY, toY, fromDegrees, toDegrees;

    private float pivotX, pivotY;

    ArcMoveAnimation(float fromX, float toX, float fromY, float toY, float fromDegrees, float toDegrees) {
        this.fromX = fromX;
        this.toX = toX;
        this.fromY = fromY;
        this.toY = toY;
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The size is known only here, so the pivot is computed now; for a 100 by 60 view it is
        // (50, 30).
        pivotX = width / 2f;
        pivotY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // The rotation is set first and the translation applied after it, so moving the view does
        // not shift the pivot; halfway from 0 to 360 degrees gives 180.
        matrix.setRotate(fromDegrees + (toDegrees - fromDegrees) * interpolatedTime, pivotX, pivotY);
        matrix.postTranslate(fromX + (toX - fromX) * interpolatedTime, fromY + (toY - fromY) * interpolatedTime);
    }
}
