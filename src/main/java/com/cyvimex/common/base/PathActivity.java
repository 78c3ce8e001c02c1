/*
 * Screen base that adds an arc menu of three items (setting, flow and report), built each time a
 * layout is set; the layout must contain a view with id arc_menu. Each item's view id is its
 * index, which PathMenuClickListener maps to a target screen. Back closes an open menu before any
 * other back handling.
 */
package com.cyvimex.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.cyvimex.simple.R;
import com.cyvimex.widget.ArcMenu;

public class PathActivity extends BaseActivity {
	private static final int[] menuIcons = { R.drawable.s_main_setting,
			R.drawable.s_main_flow, R.drawable.s_main_report };

	private final int settingIndex = 0; // 设置
	private final int flowIndex = 1; // 流水
	private final int reportIndex = 2; // 报表

	protected ArcMenu arcMenu;
	/**
	 * Set to this in onCreate; the menu listener compares its class with the target screen.
	 */
	Activity activity;

	private View.OnClickListener menuClickListener = new PathMenuClickListener(this);

	private void initArcMenu() {
		this.arcMenu = ((ArcMenu) findViewById(R.id.arc_menu));

		int itemCount = menuIcons.length;
		for (int i = 0; i < itemCount; i++) {
			ImageView item = new ImageView(this);
			// The index becomes the view id, and PathMenuClickListener switches on that id.
			item.setId(i);
			item.setImageResource(menuIcons[i]);
			this.arcMenu.addItem(item, menuClickListener);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool = false;
		// arcMenu is null until setContentView runs initArcMenu, so this needs a layout to have
		// been set.
		if ((KeyEvent.KEYCODE_BACK == keyCode) && (this.arcMenu.isOpen())) {
			this.arcMenu.toggle();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	@Override
	public void setContentView(int pLayoutResID) {
		super.setContentView(pLayoutResID);
		initArcMenu();
	}
}
