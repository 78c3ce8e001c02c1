/*
 * Takes the tags list chosen in the tag picker, stores it on the activity and shows it as
 * comma-joined names.
 */
package com.cyvimex.activity.tally;

import com.cyvimex.activity.global.SelectCallback;

import java.util.List;

/**
 * The tags chosen in TagPicker go to S_TallyActivity.
 */
class ApiCallback implements SelectCallback {

	final S_TallyActivity activity;

	ApiCallback(S_TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onSelected(Object value, String text) {
		activity.tags = (List) value;
		activity.showTags(activity.tags);
	}
}
