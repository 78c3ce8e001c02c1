package com.cyvimex.activity.tally;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.activity.main.ShortcutActivity;
import com.cyvimex.domain.BizType;

/**
 * A biz type of the drop panel's grid becomes the screen's type; the extra cell opens the shortcut list.
 */
class TemplateGridItemClickListener implements AdapterView.OnItemClickListener {

	final TallyActivity activity;

	TemplateGridItemClickListener(TallyActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		int index = activity.pageIndex * 10 + position;
		if (index >= activity.templates.size()) {
			activity.openActivity(new Intent(activity.context, ShortcutActivity.class));
			return;
		}
		activity.selectedId = index;
		activity.bizType = (BizType) activity.templates.get(index);
		activity.bizTypeId = activity.bizType.getBizTypeId();
		activity.refreshBizTemplate();
		activity.hideDropLayout();
	}
}
