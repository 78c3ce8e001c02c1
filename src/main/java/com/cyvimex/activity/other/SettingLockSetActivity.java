/*
 * Shows the security-lock setting screen by setting its layout and binding the back button through
 * the base class; a LockSetClickListener is built with this activity at construction.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.view.View;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 安全锁设定界面
 */
public class SettingLockSetActivity extends BaseActivity {
	
	private View.OnClickListener clickListener = new LockSetClickListener(this);

	private void initDelegate() {
		
	}	
	
	private void initData(){
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_lock_set);
		initDelegate();
		initData();
		bindBackButton();
	}
}
