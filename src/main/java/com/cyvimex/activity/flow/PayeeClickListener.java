package com.cyvimex.activity.flow;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cyvimex.domain.Payee;
import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.util.List;

/**
 * The sift panel's payee: a wheel of "<全部>" and the book's payees.
 */
class PayeeClickListener implements View.OnClickListener, DialogInterface.OnClickListener {

	final FlowActivity owner;
	private final TextView view;
	private List payees;
	private WheelView wheel;

	PayeeClickListener(FlowActivity owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		payees = owner.dataService.findPayees();
		String[] names = new String[payees.size() + 1];
		names[0] = "<全部>";
		for (int i = 1; i < names.length; i++) {
			names[i] = ((Payee) payees.get(i - 1)).getPayeeName();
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
		int item = wheel.getCurrentItem();
		owner.selectedPayee = (item == 0) ? null : (Payee) payees.get(item - 1);
		view.setText(item == 0 ? "<全部>" : owner.selectedPayee.getPayeeName());
		dialog.dismiss();
	}
}
