package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.common.support.SessionManager;

class CashAccountClickListener implements View.OnClickListener{

	final CashAccount owner;
	
	CashAccountClickListener(CashAccount cashAccount){
		this.owner = cashAccount;
	}
	
	@Override
	public void onClick(View v) {

		// Offline, the work is synchronous, so the form finishes here. Online, finishing is left
		// to the result message.
		if (owner.editing) {
			if (SessionManager
					.getInstance(owner.context).isOffline()) {
				owner.updateAccount();
				owner.finishWithResult(null, true);
			} else {
				owner.updateAccount();
			}
		} else {
			if (SessionManager
					.getInstance(owner.context).isOffline()) {
				int appSuccessAccountId = owner.saveAccount();
				owner.finishWithResult(appSuccessAccountId, false);
			} else {
				owner.saveAccount();
			}
		}
	}

}
