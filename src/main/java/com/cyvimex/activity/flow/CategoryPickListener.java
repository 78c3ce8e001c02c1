/*
 * Stores the picked Subject, or null for an entry without a value, as the category filter and
 * redraws the sift labels.
 */
package com.cyvimex.activity.flow;

import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Subject;

class CategoryPickListener implements SelectCallback {

	final FlowActivity owner;

	CategoryPickListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onSelected(Object value, String text) {
		owner.categorySubject = (Subject) value;
		owner.refreshSiftLabels();
	}
}
