package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.AdapterView;

import java.util.Map;

class MainItemListener implements AdapterView.OnItemClickListener {

	final FlowActivity owner;

	MainItemListener(FlowActivity owner) {
		this.owner = owner;
	}

	/**
	 * A payee row of the debt modes opens that payee's entries; other rows act on long press.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ((owner.detailMode == DetailMode.TO_RECV || owner.detailMode == DetailMode.TO_PAY)
				&& owner.debtTab == DebtTab.PAYEE) {
			Map row = (Map) owner.mainData.get(position);
			owner.debtPayeeId = Integer.valueOf((String) row.get("payeeId"));
			owner.debtTab = DebtTab.ALL;
			owner.refreshAll();
		}
	}
}
