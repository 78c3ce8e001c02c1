package com.cyvimex.activity.flow;

import android.content.DialogInterface;
import android.view.View;

import com.cyvimex.domain.Subject;
import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.util.List;
import java.util.Map;

/**
 * The sift panel's account (in/ex mode): a wheel of "<所有帐户>" and the accounts; the choice
 * goes to categorySubject.
 */
class AccountClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final FlowActivity owner;
	private List rows;
	private WheelView wheel;

	AccountClickListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		rows = owner.accountFilterList();
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = owner.buildSubjectLabel((Map<String, String>) rows.get(i));
		}
		wheel = new WheelView(owner);
		wheel.setAdapter(new WheelAdapter(owner, names));
		AlertDialogBuilder ad = new AlertDialogBuilder(owner);
		ad.setPositiveButton(this);
		ad.setView(wheel);
		ad.create().show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		String subjectId = (String) ((Map) rows.get(wheel.getCurrentItem())).get("subjectId");
		owner.categorySubject = (subjectId == null) ? null : (Subject) owner.dataService
				.findById(Integer.parseInt(subjectId), Subject.class);
		owner.refreshSiftLabels();
		dialog.dismiss();
	}
}
