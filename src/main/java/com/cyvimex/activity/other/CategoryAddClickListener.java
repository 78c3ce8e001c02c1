/*
 * Handles the add-category screen's parent picker and save button. Save checks the trimmed name,
 * then stores the category locally when offline. Otherwise it starts a server add or, when an
 * existing subject is being edited, a server update.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.simple.R;

class CategoryAddClickListener implements View.OnClickListener {
	final CategoryAddActivity activity;

	CategoryAddClickListener(CategoryAddActivity categoryAddActivity) {
		this.activity = categoryAddActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.categoryadd_p_category_layout:
			activity.showParentPicker();
			break;
		case R.id.categoryadd_titlebar_save:
			String name = activity.nameEdit.getText().toString().trim();
			// An empty name shows a toast and shakes the field; nothing is saved or sent.
			if ("".equals(name)) {
				activity.showShortToast("类别名称不能为空!");
				DialogUtil.startShakeAnimation(activity.context, activity.nameEdit);
			} else if (activity.getSession().isOffline()) {
				activity.saveNewSubject(name);
			} else if (activity.editingSubject == null) {
				activity.startAdd();
			} else {
				activity.startUpdate(activity.editingSubject);
			}
			break;
		default:
			break;
		}
	}
}
