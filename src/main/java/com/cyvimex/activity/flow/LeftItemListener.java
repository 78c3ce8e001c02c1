/*
 * Turns a tap on the left list into the accountSubject filter. A row's subjectId is parsed and
 * looked up as a Subject, and a row without one clears the filter; then the panel closes and the
 * screen reloads.
 */
package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.domain.Subject;

import java.util.Map;

class LeftItemListener implements AdapterView.OnItemClickListener {

	final FlowActivity owner;

	LeftItemListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String subjectId = (String) ((Map) owner.leftData.get(position)).get("subjectId");
		owner.accountSubject = (subjectId == null) ? null : (Subject) owner.dataService
				.findById(Integer.parseInt(subjectId), Subject.class);
		owner.partLayout.hide();
		owner.refreshAll();
	}
}
