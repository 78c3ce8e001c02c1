/*
 * Builds a menu from a control button and an ArcLayout of items, both inflated from the arc_menu
 * layout resource. addItem puts a view into the arc and wraps its click listener with a reference
 * to this menu. toggle rotates the control hint and animates the arc open or closed, while
 * resetItems clears item animations and flips the arc state without animation. The tips view's
 * initial state is looked up in shared preferences.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvimex.simple.R;

public class ArcMenu extends RelativeLayout {
	ArcLayout arcLayout;
	ImageView controlHint;
	TextView tips;
	boolean showTips;
	int selectedIndex = 0;

	private ViewGroup controlLayout;
	private Context context;

	public ArcMenu(Context context) {
		super(context);
		this.context = context;
		init(context);
	}

	public ArcMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The styled attributes are obtained and recycled without reading any value.
		if (attrs != null) {
			TypedArray a = getContext().obtainStyledAttributes(attrs,
					R.styleable.ArcMenu, 0, 0);
			a.recycle();
		}

		init(context);
	}

	private OnClickListener wrapClickListener(OnClickListener l) {
		return new ArcItemClickListener(this, l);
	}

	private static Animation createScaleFadeAnimation(long delay,
			boolean expanded) {
		AnimationSet set = new AnimationSet(true);
		// Opening scales up to 2x and closing down to 0, both around the view's center, while
		// fading to transparent; the delay argument is used as the set's duration.
		set.addAnimation(new ScaleAnimation(1f, expanded ? 2f : 0f, 1f, (expanded ? 2f : 0f),
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f));
		set.addAnimation(new AlphaAnimation(1f, 0f));
		set.setDuration(delay);
		set.setInterpolator(new DecelerateInterpolator());
		set.setFillAfter(true);
		return set;
	}

	final Animation animateView(View v, boolean expanded, long delay) {
		Animation a = createScaleFadeAnimation(delay, expanded);
		v.setAnimation(a);
		return a;
	}

	/**
	 * 添加子菜单
	 * 
	 * @param v
	 *            子菜单布局
	 * @param l
	 *            点击事件
	 */
	public void addItem(View v, OnClickListener l) {
		// Items go into the arc layout, so ArcLayout positions and animates them, not this
		// RelativeLayout.
		arcLayout.addView(v);
		v.setOnClickListener(wrapClickListener(l));
	}

	private void init(Context context) {
		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.arc_menu,
				this);

		arcLayout = (ArcLayout) findViewById(R.id.item_layout);
		// setSizeHint has an empty body in ArcLayout, so this call changes nothing.
		arcLayout.setSizeHint(30, 1);

		controlLayout = (ViewGroup) findViewById(R.id.control_layout);
		controlLayout.setClickable(true);
		// Touches on the control area go to ControlTouchListener, which is given this menu.
		controlLayout.setOnTouchListener(new ControlTouchListener(this));

		tips = (TextView) findViewById(R.id.tips);
		showTips = shouldShowTips();
		// The tips start invisible whatever shouldShowTips returns; the result is kept in
		// showTips.
		if (showTips) {
			tips.setVisibility(View.INVISIBLE);
		} else
			tips.setVisibility(View.INVISIBLE);
		controlHint = (ImageView) findViewById(R.id.control_hint);
	}

	/**
	 * Returns whether the tips have not been shown yet.
	 * 
	 * @return true if the stored tips count is 0
	 */
	private boolean shouldShowTips() {
		// Reads the "tips" key of the private "path" preferences file, treating a missing key as
		// 0.
		SharedPreferences sp = getContext().getSharedPreferences("path",
				Context.MODE_PRIVATE);
		return sp.getInt("tips", 0) == 0;
	}

	static Animation createRotateAnimation(boolean expanded) {
		// Opening (expanded false) turns the hint from 0 to 45 degrees and closing turns it back;
		// fill-after keeps the icon at the final angle.
		Animation rotate = new RotateAnimation(expanded ? 45 : 0, expanded ? 0 : 45,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotate.setStartOffset(0);
		rotate.setDuration(100);
		rotate.setInterpolator(new DecelerateInterpolator());
		rotate.setFillAfter(true);
		return rotate;
	}
	
	final void resetItems() {
		int count = arcLayout.getChildCount();
		for (int i = 0; i < count; i++) {
			arcLayout.getChildAt(i).clearAnimation();
		}
		// toggle(false) flips the state and relayouts at once, with no animation.
		arcLayout.toggle(false);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}

	public boolean isOpen() {
		return arcLayout.isExpanded();
	}

	/**
	 * 切换控制按钮的图片
	 */
	public void toggle() {
		// The rotation is chosen from the state before arcLayout.toggle flips it.
		controlHint.startAnimation(createRotateAnimation(arcLayout.isExpanded()));
		arcLayout.toggle(true);
	}
}
