/*
 * Confirms the parent-category wheel dialog. The wheel's current item indexes both names and
 * subjects, which must line up, and sets the screen's parent subject and its label.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;

import com.cyvimex.domain.Subject;
import com.cyvimex.widget.wheel.WheelView;

import java.util.List;

/**
 * 父类别选择确认
 */
class CategoryAddWheelListener implements DialogInterface.OnClickListener {
	final CategoryAddActivity activity;
	private final WheelView wheel;
	private final String[] names;
	private final List subjects;

	CategoryAddWheelListener(CategoryAddActivity categoryAddActivity, WheelView wheel, String[] names, List subjects) {
		this.activity = categoryAddActivity;
		this.wheel = wheel;
		this.names = names;
		this.subjects = subjects;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// With no names, nothing is selected and the dialog only closes, so the earlier parent
		// stays in place.
		if (names.length > 0) {
			int index = wheel.getCurrentItem();
			activity.parentSubject = (Subject) subjects.get(index);
			activity.parentText.setText(names[index]);
		}
		dialog.dismiss();
	}
}
