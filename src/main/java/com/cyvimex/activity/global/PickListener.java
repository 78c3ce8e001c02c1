/*
 * Shows a confirm-only dialog around a picker view and, on confirm, reads the choice from that
 * view and passes it to the SelectCallback. values and texts are parallel, so index i of one
 * describes index i of the other. showWheel builds a non-cyclic five-row WheelView over texts.
 * show accepts any view, but onClick treats anything that is not a WheelView as a ListView.
 */
package com.cyvimex.activity.global;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * Confirm button of the pickers. A wheel hands the current value and its text to the callback; a
 * multiple-choice list hands the checked values as an ArrayList and their texts joined with ",".
 */
public class PickListener implements DialogInterface.OnClickListener {

	private final View view;
	private final List values;
	private final String[] texts;
	private final SelectCallback callback;

	PickListener(View view, List values, String[] texts, SelectCallback callback) {
		this.view = view;
		this.values = values;
		this.texts = texts;
		this.callback = callback;
	}

	static void show(Context ctx, View view, List values, String[] texts, SelectCallback cb) {
		AlertDialogBuilder builder = new AlertDialogBuilder(ctx);
		builder.setPositiveButton(new PickListener(view, values, texts, cb));
		builder.setView(view);
		builder.create().show();
	}

	public static void showWheel(Context ctx, List values, String[] texts, SelectCallback cb) {
		WheelView wheel = new WheelView(ctx);
		wheel.setCyclic(false);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new WheelAdapter(ctx, texts));
		show(ctx, wheel, values, texts, cb);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The view's type decides the result shape: a single value for a wheel, an ArrayList for a
		// list.
		if (view instanceof WheelView) {
			int i = ((WheelView) view).getCurrentItem();
			// A current item past the end of values sends nothing to the callback, though the
			// dialog still closes.
			if (i < values.size()) {
				callback.onSelected(values.get(i), texts[i]);
			}
		} else {
			ListView list = (ListView) view;
			ArrayList chosen = new ArrayList();
			StringBuilder text = new StringBuilder();
			for (int i = 0; i < values.size(); i++) {
				if (list.isItemChecked(i)) {
					chosen.add(values.get(i));
					// Texts are joined without a leading comma, so checked rows A and C give
					// "A,C"; with none checked, the callback gets an empty list and empty text.
					text.append(text.length() > 0 ? "," : "").append(texts[i]);
				}
			}
			callback.onSelected(chosen, text.toString());
		}
		dialog.dismiss();
	}
}
