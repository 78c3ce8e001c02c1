/*
 * Dispatches the flow screen's clicks by view id. The title toggles the mode grid, the arrows
 * shift the date range one step and reload, the debt tabs switch between payee totals and all
 * entries, and the sift button and label toggle their panels. Other ids do nothing.
 */
package com.cyvimex.activity.flow;

import android.view.View;

import com.cyvimex.simple.R;

class ClickListener implements View.OnClickListener {

	final FlowActivity owner;

	ClickListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_title_layout:
			if (owner.gridView.getVisibility() == View.VISIBLE) {
				owner.closeGridView();
			} else {
				owner.openGridView();
			}
			break;
		case R.id.detail_date_pre:
		case R.id.detail_date_pre_ctn:
			owner.shiftDateRange(-1);
			owner.refreshAll();
			break;
		case R.id.detail_date_next:
		case R.id.detail_date_next_ctn:
			owner.shiftDateRange(1);
			owner.refreshAll();
			break;
		case R.id.detail_debt_text_payee:
			owner.debtTab = DebtTab.PAYEE;
			// Returning to the payee tab drops any single-payee filter set earlier by tapping a
			// payee row.
			owner.debtPayeeId = null;
			owner.refreshAll();
			break;
		case R.id.detail_debt_text_all:
			owner.debtTab = DebtTab.ALL;
			owner.refreshAll();
			break;
		case R.id.detail_titlebar_btn_sift:
			if (owner.siftOpen) {
				owner.hideSift();
			} else {
				owner.showSift();
			}
			break;
		case R.id.detail_label_text:
			if (owner.partLayout.isShowing()) {
				owner.partLayout.hide();
			} else {
				owner.partLayout.show();
			}
			break;
		}
	}
}
