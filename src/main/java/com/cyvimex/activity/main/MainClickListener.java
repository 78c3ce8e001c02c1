/*
 * Routes clicks on the main screen by view id. The portrait opens a dialog in place, while the
 * book, user name, message count, flow, account and report views each open their activity through
 * mainActivity.openActivity.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.view.View;

import com.cyvimex.activity.account.AccountActivity;
import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.activity.other.BooksActivity;
import com.cyvimex.activity.other.LogOutActivity;
import com.cyvimex.activity.report.ReportMainActivity;
import com.cyvimex.simple.R;

class MainClickListener implements View.OnClickListener
{
	final MainActivity mainActivity;

	MainClickListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	@Override
	public void onClick(View view)
	{
		Class target = null;
		switch(view.getId())
		{
		case R.id.main_portrait_image:
			mainActivity.showPortraitDialog();
			break;
		case R.id.main_book_layout:
			target = BooksActivity.class;
			break;
		case R.id.main_username:
			target = LogOutActivity.class;
			break;
		case R.id.main_msg_count:
			target = NewsActivity.class;
			break;
		case R.id.main_flow_btn:
			target = FlowActivity.class;
			break;
		case R.id.main_account_btn:
			// Started with no extras, AccountActivity lets the user pick cash, credit card or
			// online.
			target = AccountActivity.class;
			break;
		case R.id.main_report_btn:
			target = ReportMainActivity.class;
			break;
		default:
			break;
		}
		// Only ids that set a target start an activity; the portrait and unknown ids leave it
		// null.
		if (target != null)
			mainActivity.openActivity(new Intent(mainActivity.context, target));
	}
}
