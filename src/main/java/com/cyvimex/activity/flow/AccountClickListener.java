/*
 * Builds the wheel from owner.accountFilterList(), labelling each row with buildSubjectLabel. On
 * confirm, it loads the chosen row's Subject into categorySubject and redraws the sift labels.
 */
package com.cyvimex.activity.flow;

import android.view.View;

import com.cyvimex.activity.global.PickListener;
import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Subject;

import java.util.List;
import java.util.Map;

/**
 * The sift panel's account (in/ex mode): a wheel of "<所有帐户>" and the accounts; the choice
 * goes to categorySubject.
 */
class AccountClickListener implements View.OnClickListener, SelectCallback {

	final FlowActivity owner;

	AccountClickListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		List rows = owner.accountFilterList();
		String[] names = new String[rows.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = owner.buildSubjectLabel((Map<String, String>) rows.get(i));
		}
		PickListener.showWheel(owner, rows, names, this);
	}

	@Override
	public void onSelected(Object value, String text) {
		String subjectId = (String) ((Map) value).get("subjectId");
		// A row with no subjectId clears the filter to null; otherwise the string id is parsed and
		// the Subject is looked up.
		owner.categorySubject = (subjectId == null) ? null : (Subject) owner.dataService
				.findById(Integer.parseInt(subjectId), Subject.class);
		owner.refreshSiftLabels();
	}
}
