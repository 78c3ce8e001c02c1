/*
 * Builds a wheel from a null placeholder followed by dataService.findPayees(). On confirm, it
 * stores the chosen Payee, or null for the first entry, in owner.selectedPayee and shows its text
 * in the bound view.
 */
package com.cyvimex.activity.flow;

import android.view.View;
import android.widget.TextView;

import com.cyvimex.activity.global.PickListener;
import com.cyvimex.activity.global.SelectCallback;
import com.cyvimex.domain.Payee;

import java.util.ArrayList;
import java.util.List;

/**
 * The sift panel's payee: a wheel of "<全部>" and the book's payees.
 */
class PayeeClickListener implements View.OnClickListener, SelectCallback {

	final FlowActivity owner;
	private final TextView view;

	PayeeClickListener(FlowActivity owner, TextView view) {
		this.owner = owner;
		this.view = view;
	}

	@Override
	public void onClick(View v) {
		List payees = new ArrayList();
		// Index 0 pairs a null value with the all label, so names and values stay index-aligned
		// for PickListener.
		payees.add(null);
		payees.addAll(owner.dataService.findPayees());
		String[] names = new String[payees.size()];
		names[0] = "<全部>";
		for (int i = 1; i < names.length; i++) {
			names[i] = ((Payee) payees.get(i)).getPayeeName();
		}
		PickListener.showWheel(owner, payees, names, this);
	}

	@Override
	public void onSelected(Object value, String text) {
		owner.selectedPayee = (Payee) value;
		view.setText(text);
	}
}
