/*
 * Save-button handler that picks saveEditedAccount or saveNewAccount by the owner's editing flag.
 * Offline, it finishes at once when the save returns an id. Online, the save returns null and the
 * handler finishes later.
 */
package com.cyvimex.activity.account;

import android.view.View;

import com.cyvimex.common.support.SessionManager;

class CashAccountClickListener implements View.OnClickListener{

	final OnlineAccount owner;
	
	CashAccountClickListener(OnlineAccount cashAccount){
		this.owner = cashAccount;
	}
	
	@Override
	public void onClick(View v) {

		if (owner.editing) {
			if (SessionManager
					.getInstance(owner.context).isOffline()) {
				if (owner.saveEditedAccount() != null)
				owner.finishWithResult(null, true);
			} else {
				owner.saveEditedAccount();
			}
		} else {
			if (SessionManager
					.getInstance(owner.context).isOffline()) {
				Integer appSuccessAccountId = owner.saveNewAccount();
				if (appSuccessAccountId != null) owner.finishWithResult(appSuccessAccountId, false);
			} else {
				owner.saveNewAccount();
			}
		}
	}

}
