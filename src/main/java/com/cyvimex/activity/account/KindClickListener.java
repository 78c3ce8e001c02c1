/*
 * Finds the tapped view's position in AccountActivity.kindIds and selects that position plus one,
 * so cash is kind 1.
 */
package com.cyvimex.activity.account;

import android.view.View;

class KindClickListener implements View.OnClickListener {

	final AccountActivity owner;

	KindClickListener(AccountActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < AccountActivity.kindIds.length; i++) {
			if (AccountActivity.kindIds[i] == v.getId()) {
				owner.selectKind(i + 1);
			}
		}
	}
}
