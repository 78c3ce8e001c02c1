/*
 * Turns messages from the background work into UI outcomes. Message 2 ends an edit, 1 ends an add
 * with the Integer id in msg.obj, and 9 shows error text. Each of these first dismisses the
 * progress dialog.
 */
package com.cyvimex.activity.account;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

class CreditAccountHandler extends Handler {

	final OnlineAccount owner;
	
	CreditAccountHandler(OnlineAccount creditAccount){
		this.owner = creditAccount;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 2:
			DialogUtil.dismissProgressDialog();
			owner.finishWithResult(null, true);
			break;
		case 1:
			DialogUtil.dismissProgressDialog();
			Integer appSuccessAccountId = (Integer) msg.obj;
			owner.finishWithResult(appSuccessAccountId, false);
			break;
		case 9:
			DialogUtil.dismissProgressDialog();

			Bundle bundle = msg.getData();
			// The alert appears only when the bundle text is non-null. The dialog is dismissed
			// either way.
			if (bundle.getString("text") != null) {
				DialogUtil.showErrorAlert(owner.context, bundle
								.getString("text"));
			}
			break;
		}
	}
}
