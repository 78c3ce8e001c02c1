package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.AdapterView;

class GridItemListener implements AdapterView.OnItemClickListener {

	final FlowActivity owner;

	GridItemListener(FlowActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		owner.detailMode = DetailMode.values()[position];
		owner.titleText.setText(FlowActivity.detailTitles[position]);
		// accountSubject is an account in one mode and a category in the other: start afresh.
		owner.resetFilters();
		owner.closeGridView();
		owner.refreshAll();
	}
}
