/*
 * Shows a custom numeric keypad for a bound target TextView and hides it with slide animations.
 * One shared click listener is attached to the key TextViews nested inside the keypad layout. bind
 * sets the target and can open the keypad, hide puts "0.00" into an empty target, and the optional
 * listener is told of each show or hide. NUMBER_PATTERN describes amounts with up to two decimals.
 */
package com.cyvimex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.common.core.Logger;
import com.cyvimex.simple.R;

import java.util.regex.Pattern;

public class KeyBoardView extends LinearLayout {
	private final String defaultValue = "0.00";
	/** 计算器键盘 */
	protected LinearLayout keypadLayout;
	protected TextView okButton;

	/** 当前输入框 */
	protected TextView target;
	private Animation slideDownIn;
	private Animation slideUpOut;
	private OnToggleListener listener;
	// keypad value
	Double value = 0d;
	// 是否选择金额
	boolean isPicking = false;
	private Context context;

	public KeyBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// The context field must be set first, because initViews loads the animations with it.
		initViews();
	}

	public void setOnVisibilityListener(OnToggleListener listener) {
		this.listener = listener;
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.keypad, this);

		keypadLayout = (LinearLayout) findViewById(R.id.keypad_layout);
		slideDownIn = AnimationUtils.loadAnimation(context, R.anim.slide_down_in);
		slideUpOut = AnimationUtils.loadAnimation(context, R.anim.slide_up_out);
		bindKeys();
	}

	/**
	 * 显式计算器
	 */
	final void show() {
		keypadLayout.startAnimation(slideUpOut);
		keypadLayout.setVisibility(VISIBLE);
		keypadLayout.requestFocus();

		invalidate();
		if (listener != null)
			listener.onToggle(true);
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists when initViews
	 * calls bindKeys.
	 */
	private View.OnClickListener keyClickListener = new KeyPadClickListener(this);

	/**
	 * Bind 0-9 . key
	 */
	private void bindKeys() {
		if (keypadLayout == null) {
			Logger.info("robet", "bindKeys() keypadLayout == null");
			return;
		}
		findViewById(R.id.keypad_close).setOnClickListener(new CloseClickListener(this));
		okButton = (TextView) findViewById(R.id.keypad_ok);

		// Only TextViews nested two levels deep (keypad, then row, then group) get the key
		// listener; a TextView placed directly in a row is skipped.
		for (int i = 0; i < keypadLayout.getChildCount(); i++) {
			View viewRow = keypadLayout.getChildAt(i);
			if (viewRow instanceof LinearLayout) {
				LinearLayout row = (LinearLayout) viewRow;
				int rowChildCount = row.getChildCount();
				for (int j = 0; j < rowChildCount; j++) {
					View view = row.getChildAt(j);
					if (view instanceof LinearLayout) {
						int groupChildCount = ((LinearLayout) view).getChildCount();
						for (int k = 0; k < groupChildCount; k++) {
							View key = ((ViewGroup) view).getChildAt(k);
							if (key instanceof TextView) {
								key.setOnClickListener(keyClickListener);
							}
						}
					}
				}
			}
		}
	}

	public void bind(TextView view, boolean showKeypad) {
		if (showKeypad) {
			// The target changes only when the keypad is shown now; either way the view gets a
			// click listener tied to this keypad.
			target = view;
			show();
		}
		view.setOnClickListener(new TextViewClickListener(this, view));
	}

	public boolean isKeypadShowing() {
		return keypadLayout.getVisibility() == VISIBLE;
	}

	public void hide() {
		// hide reads target with no null check, so a target must already be set, for example by
		// bind(view, true).
		String text = target.getText().toString().trim();
		Logger.debug("robet", "KeyBoardView hide() text=" + text);
		// An empty or whitespace-only entry is replaced with 0.00.
		if (text == null || "".equals(text)) {
			target.setText(defaultValue);
		}
		keypadLayout.startAnimation(slideDownIn);
		keypadLayout.setVisibility(View.GONE);

		invalidate();
		if (listener != null)
			listener.onToggle(false);
	}

	String text;

	/**
	 * Accepts text such as 12.34, 12. or 0.5: no leading zero before other whole digits and at
	 * most two decimals; only ^ anchors it, so a whole-string check needs matches().
	 */
	static final Pattern NUMBER_PATTERN = Pattern
			.compile("(^[1-9][\\d]*[\\.]{0,1}\\d{0,2})|(^0(\\.[\\d]{0,2}){0,1})");
}
