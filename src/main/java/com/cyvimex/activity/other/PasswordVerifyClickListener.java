/*
 * Opens the tally screen chosen by the activity's tally type, either TallyActivity or
 * S_TallyActivity. The intent carries tally_only plus a biz_type_id picked by which layout was
 * clicked: the income layout gives 11, expense 20 and transfer 30. Other ids build the intent but
 * open nothing.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.tally.S_TallyActivity;
import com.cyvimex.activity.tally.TallyActivity;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.simple.R;

class PasswordVerifyClickListener implements View.OnClickListener {

    final PasswordVerifyActivity activity;

    PasswordVerifyClickListener(final PasswordVerifyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;

        if (activity.getTallyType() == AppConstants.TALLY_TYPE) {
            intent = new Intent(activity.context, TallyActivity.class);
        } else if (activity.getTallyType() == AppConstants.S_TALLY_TYPE) {
            intent = new Intent(activity.context, S_TallyActivity.class);
        }
        // Set before the switch, so every screen opened here receives it.
        intent.putExtra("tally_only", true);
        switch (v.getId()) {
            case R.id.password_verify_income_layout:
                // The three cases differ only in the biz_type_id value they add.
                intent.putExtra("biz_type_id", 11);
                activity.openActivity(intent);
                break;
            case R.id.password_verify_expense_layout:
                intent.putExtra("biz_type_id", 20);
                activity.openActivity(intent);
                break;
            case R.id.password_verify_transfer_layout:
                intent.putExtra("biz_type_id", 30);
                activity.openActivity(intent);
                break;
            default:
                break;
        }
    }
}
