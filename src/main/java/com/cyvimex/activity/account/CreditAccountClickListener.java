package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.common.support.SessionManager;

class CreditAccountClickListener implements View.OnClickListener {

	final CreditAccount owner;
	
	CreditAccountClickListener(CreditAccount creditAccount){
		this.owner = creditAccount;
	}
	
	@Override
	public void onClick(View v) {

		// Offline, the work is synchronous, so the form finishes here. Online, finishing waits for
		// the handler's message 1 or 2.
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
