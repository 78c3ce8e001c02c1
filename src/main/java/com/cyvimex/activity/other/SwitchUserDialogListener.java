/*
 * Dialog confirm action that opens the fast-registration screen in switch-user mode through the
 * sync settings activity's openActivity, then dismisses the dialog.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.content.Intent;

class SwitchUserDialogListener implements DialogInterface.OnClickListener {
	final SettingSyncActivity activity;

	SwitchUserDialogListener(SettingSyncActivity settingSyncActivity) {
		this.activity = settingSyncActivity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 界面跳转
		Intent intent = new Intent(activity.context, FastRegisterActivity.class);
		intent.putExtra("switch_user_model", true);
		activity.openActivity(intent);

		dialog.dismiss();
	}

}
