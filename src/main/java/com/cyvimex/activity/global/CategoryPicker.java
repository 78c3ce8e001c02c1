package com.cyvimex.activity.global;

import android.content.Context;

import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Subject;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel of the current book's expense and income categories after a "<全部>" entry, which passes
 * null.
 */
public class CategoryPicker {

	public static void show(Context ctx, SelectCallback cb) {
		DataManager dataManager = new DataManager(ctx);
		List values = new ArrayList();
		values.add(null);
		values.addAll(dataManager.findSubjects("4", 0));
		values.addAll(dataManager.findSubjects("3", 0));
		String[] texts = new String[values.size()];
		texts[0] = "<全部>";
		for (int i = 1; i < texts.length; i++) {
			texts[i] = ((Subject) values.get(i)).getSubjectName();
		}
		PickListener.showWheel(ctx, values, texts, cb);
	}
}
