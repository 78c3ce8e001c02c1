/*
 * Lays its children out on an arc around a point near the bottom-right corner, and animates them
 * between that point and the arc. onMeasure fixes the radius through computeRadius and measures
 * every child as an itemSize square. onLayout then puts each child on the arc when expanded, or
 * stacks all of them on the center when collapsed, and sets their visibility to match. toggle
 * animates each child through animateChild while the flag still holds the old state, and only then
 * flips it. The Activity-based constructor reads the screen density into a static field that
 * computeRadius also uses.
 */
package com.cyvimex.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;

import com.cyvimex.common.core.Logger;

public class ArcLayout extends ViewGroup {
	/**
	 * Shared by every instance and set only by the two-argument constructor; while it is 0,
	 * computeRadius's 70 dp term is 0, so minRadius wins.
	 */
	private static float density = 0;
	private int topMargin = 5;
	private int bottomMargin = 10;
	/**
	 * Angles are in degrees as passed to Math.cos and Math.sin with y growing downward, so 200
	 * points left and slightly up, 270 straight up and 290 up and slightly right.
	 */
	private float startAngle = 200;
	private float endAngle = 290;
	private int radius;
	private boolean expanded = false;

	/**
	 * View size when measure
	 */
	private int itemSize;

	private int dpi;

	public ArcLayout(Context context) {
		super(context);
	}

	public ArcLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 40 dp, converted to pixels below; for example dpi 320 gives density 2 and itemSize 80
		// px.
		itemSize = 40;

		// The context must be an Activity, because the cast is what reaches the window manager for
		// the display metrics.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		dpi = dm.densityDpi;
		density = dpi / 160f;

		itemSize = (int) (itemSize * density);
	}

	public void setSizeHint(int size, int offset) {
	}

	/**
	 * @param sweep
	 *            subAngle
	 * @param childCount
	 *            Children View's count
	 * @param childSize
	 *            child view's measureSize
	 * @param topMargin
	 *            the top margin
	 * @param minRadius
	 *            the minimum radius
	 * @return the radius
	 */
	private static int computeRadius(float sweep, int childCount,
			int childSize, int topMargin, int minRadius) {
		// With two or more children the result is max(70 dp in pixels, minRadius); at density 2
		// that is max(140, 100) = 140.
		if (childCount < 2)
			return minRadius;

		// The angle step and item span are computed but not applied
		float halfStep = sweep / (childCount - 1) / 2;
		int span = childSize + topMargin;

		return Math.max((int) (70 * density), minRadius);
	}

	/**
	 * if reverse animation sequence
	 */
	private static int mirrorIndex(boolean expanded, int childCount, int index) {
		// Collapsing reverses the order, so with 4 children index 0 maps to 3 and the last child
		// starts first.
		return (expanded) ? (childCount - 1 - index) : index;
	}

	private static long computeDelay(int childCount, boolean expanded,
			int index, float delayPercentage, long duration,
			Interpolator interpolator) {
		// 单个View动画的延时
		float delay = delayPercentage * duration;
		// Example with delayPercentage 0.1 and duration 300: delay is 30; with 4 children,
		// collapsing, index 1 mirrors to 2 and gives delayIndex 60; inv is 120, and an accelerate
		// curve maps 0.5 to 0.25, giving 30 ms.
		long delayIndex = (long) (delay * mirrorIndex(expanded, childCount,
				index));
		float inv = delay * childCount;
		return (long) (inv * interpolator.getInterpolation(delayIndex / inv));
	}

	/**
	 * Compute position and size to constraint in the Rect.
	 */
	private static Rect computePosition(final int x, final int y,
			final int radius, float degrees, int size) {
		// pi≈3.14 弧度*180/Pi = 角度
		double radians = Math.toRadians(degrees);

		// sx=x0+r*cos(angle/180*Pi)
		double cos = Math.cos(radians);

		// sy=y0+r*sin(angle/180*Pi)
		double sin = Math.sin(radians);

		// A square of side size centered radius pixels from (x, y) at the given angle; with radius
		// 0 it is centered on (x, y) itself.
		return new Rect((int) (x + radius * cos - size / 2), (int) (y + radius
				* sin - size / 2),
				(int) (x + radius * cos + size / 2),
				(int) (y + radius * sin + size / 2));
	}

	private static Animation createMoveAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long startOffset,
			long duration, Interpolator interpolator) {

		// 360为一周，旋转的角度
		Animation translate = new ArcMoveAnimation(0, toXDelta, 0, toYDelta, 0, 720);

		// Fill-after keeps the child at its end position until clearChildAnimations removes the
		// animation.
		translate.setStartOffset(startOffset);
		translate.setDuration(duration);
		translate.setInterpolator(interpolator);
		translate.setFillAfter(true);

		return translate;
	}

	private static Animation createRotateMoveAnimation(float fromXDelta,
			float toXDelta, float fromYDelta, float toYDelta, long startOffset,
			long duration, Interpolator interpolator) {
		// Animation{RotateAnimation, TranslateAnimation}
		AnimationSet set = new AnimationSet(false);
		set.setFillAfter(true);
		// The rotation runs in the first half and the move in the second; at 300 ms each gets 150
		// ms, with the move offset by the delay plus 150.
		long half = duration / 2;

		Animation rotate = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setStartOffset(startOffset);
		rotate.setDuration(half);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setFillAfter(true);
		set.addAnimation(rotate);

		Animation translate = new ArcMoveAnimation(0, toXDelta, 0, toYDelta, 360, 720);
		translate.setStartOffset(startOffset + half);
		translate.setDuration(duration - half);
		translate.setInterpolator(interpolator);
		translate.setFillAfter(true);
		set.addAnimation(translate);

		return set;
	}

	private void animateChild(View child, int index, long duration) {
		child.setVisibility(View.VISIBLE);
		Interpolator interpolator;
		// Snapshot taken before toggle flips the flag, so true here means the items are
		// collapsing.
		final boolean expanded = this.expanded;
		// Collapsing children sit on the arc and head for the center (radius 0); expanding ones
		// sit on the center and head for their arc slot.
		int tranRadius = expanded ? 0 : radius;

		// center point x, y
		int cx = (int) (getWidth() - 50 * (dpi / 160f)); // Right side center
		// These offsets must match onLayout, or the translation deltas would not land on the
		// laid-out positions.
		int cy = (int) (getHeight() - 26 * (dpi / 160f)); // Bottom side center

		int childCount = getChildCount();
		// With 4 children the step is (290 - 200) / 3 = 30 degrees, giving slots at 200, 230, 260
		// and 290.
		float degree = childCount > 1 ? (endAngle - startAngle) / (childCount - 1) : 0;
		float startDegree = startAngle;

		Rect frame = computePosition(cx, cy, tranRadius, startDegree
				+ degree * index, itemSize);
		int tranDeltaX = frame.left - child.getLeft();
		int tranDeltaY = frame.top - child.getTop();

		// Overshoot 1.5 makes expanding items pass their slot slightly before settling.
		if (expanded) {
			interpolator = new AccelerateInterpolator();
		} else {
			interpolator = new OvershootInterpolator(1.5f);
		}
		// 返回延时时间
		long delay = computeDelay(childCount, expanded, index, 0.1f, duration,
				interpolator);
		Animation rotateMoveAnimation;
		if (expanded) {
			rotateMoveAnimation = createRotateMoveAnimation(0, tranDeltaX, 0,
					tranDeltaY, delay, duration, interpolator);
		} else {
			rotateMoveAnimation = createMoveAnimation(0, tranDeltaX, 0,
					tranDeltaY, delay, duration, interpolator);
		}
		// Marks the child whose animation starts last in this run, and passes that flag to its
		// listener.
		boolean isLast = mirrorIndex(expanded, childCount, index) == childCount - 1;
		rotateMoveAnimation.setAnimationListener(new ArcAnimationListener(this,
				isLast));
		child.setAnimation(rotateMoveAnimation);
	}

	/**
	 * Removing the fill-after animations and requesting layout lets onLayout place the children by
	 * the current flag.
	 */
	final void clearChildAnimations() {
		int childCount = getChildCount();
		for (int index = 0; index < childCount; index++) {
			getChildAt(index).clearAnimation();
		}
		requestLayout();
	}

	/**
	 * With animation, no layout is requested, so children keep their old layout and are shown at
	 * the new place by fill-after; without it, the flip is applied at once through layout.
	 */
	public void toggle(boolean showAnime) {
		if (showAnime) {
			int childCount = getChildCount();
			for (int index = 0; index < childCount; index++) {
				animateChild(getChildAt(index), index, 300);
			}
		}
		expanded = !expanded;
		if (!showAnime) {
			requestLayout();
		}
	}

	public boolean isExpanded() {
		return expanded;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Logger.info("--------------" + getWidth() + ";" + getHeight());
		// center point x, y
		int cx = (int) (getWidth() - 50 * (dpi / 160f)); // Right side center
		int cy = (int) (getHeight() - 26 * (dpi / 160f)); // Bottom side center

		// Expanded children go on the arc; collapsed ones all share the center square.
		int tranRadius = expanded ? radius : 0;

		int childCount = getChildCount();
		float degree = (endAngle - startAngle) / (childCount - 1);
		float startDegree = startAngle;
		for (int i = 0; i < childCount; i++) {
			Rect newPosition = computePosition(cx, cy, tranRadius,
					startDegree, itemSize);
			startDegree += degree;
			View child = getChildAt(i);
			child.layout(newPosition.left, newPosition.top, newPosition.right,
					newPosition.bottom);
			// Collapsed children are hidden here and expanded ones shown; animateChild also shows
			// them for the animation.
			getChildAt(i).setVisibility(expanded ? VISIBLE : INVISIBLE);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int childCount = getChildCount();
		// Example: radius 140 and itemSize 80 give a height of 280 + 80 + 5 + 20 = 385, while the
		// width is taken from the spec unchanged.
		radius = computeRadius(Math.abs(endAngle - startAngle), childCount,
				itemSize, topMargin, 100);

		int size = radius * 2 + itemSize + topMargin + bottomMargin * 2;
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), size);
		childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			// Each child is forced to exactly itemSize by itemSize, whatever its own layout params
			// say.
			getChildAt(i).measure(
					MeasureSpec.makeMeasureSpec(itemSize,
							MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(itemSize,
							MeasureSpec.EXACTLY));
		}
	}
}
