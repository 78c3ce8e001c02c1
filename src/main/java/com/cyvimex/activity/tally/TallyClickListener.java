/*
 * Field clicks go to onFieldClick first, and handling ends there when it returns true.
 * S_TallyActivity takes its own branch, where the two title buttons switch the biz type between 11
 * and 20 and redraw. TallyActivity handles save, again, the drop panel toggle, title edit and the
 * save-template dialog.
 */
package com.cyvimex.activity.tally;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.simple.R;

/**
 * Clicks of the new-entry screens, TallyActivity and S_TallyActivity. Fields open their pickers;
 * save stores the entry and leaves, "again" stores it and clears amount and remark.
 */
class TallyClickListener implements View.OnClickListener {

	final AbstractTallyActivity activity;

	TallyClickListener(AbstractTallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.onFieldClick(v)) {
			return;
		}
		if (activity instanceof S_TallyActivity) {
			S_TallyActivity s = (S_TallyActivity) activity;
			switch (v.getId()) {
			case R.id.s_tally_title_income:
				s.bizTypeId = 11;
				s.refreshBizTypeView();
				break;
			case R.id.s_tally_title_expense:
				s.bizTypeId = 20;
				s.refreshBizTypeView();
				break;
			case R.id.tally_again:
				s.saveAndClear();
				break;
			case R.id.tally_save_btn:
			case R.id.tally_title_save_btn:
				s.saveAndExit();
				break;
			}
			return;
		}
		TallyActivity t = (TallyActivity) activity;
		switch (v.getId()) {
		case R.id.tally_save_btn:
		case R.id.tally_title_save_btn:
			if (t.save()) {
				t.showShortToast("保存成功!");
				// The flow screen is opened only when tallyOnly is false; after a successful save,
				// finish runs either way.
				if (!t.tallyOnly) {
					t.openActivity(new Intent(t.context, FlowActivity.class));
				}
				t.finish();
			}
			break;
		case R.id.tally_again:
			if (t.save()) {
				t.showShortToast("保存成功!");
				// After "again", the amount resets to "0.00" and the remark clears, while account,
				// category, payee and tags stay for the next entry.
				t.amountText.setText("0.00");
				t.remarkHelper.setRemark("");
			}
			break;
		case R.id.tally_title_drop_layout:
			if (t.dropShowing) {
				t.hideDropLayout();
			} else {
				t.showDropLayout();
			}
			break;
		case R.id.edit_btn:
			t.toggleTitleEdit();
			break;
		case R.id.tally_save_template_btn:
			t.showSaveTemplateDialog();
			break;
		}
	}
}
