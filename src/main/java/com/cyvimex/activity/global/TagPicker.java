/*
 * Builds a ListView of tag names, checks the tags whose ids appear in selected, and hands it to
 * PickListener.show, whose confirm returns the checked Tags.
 */
package com.cyvimex.activity.global;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Tag;

import java.util.Arrays;
import java.util.List;

/**
 * Multiple-choice list of the current book's tags. selected holds the ids to check first, joined
 * with ";" or "," ("-1" checks none).
 */
public class TagPicker {

	public static void show(Context ctx, String selected, SelectCallback cb) {
		List tags = new DataManager(ctx).findTags(null);
		String[] names = new String[tags.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = ((Tag) tags.get(i)).getTagName();
		}
		ListView list = new ListView(ctx);
		list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		list.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_multiple_choice, names));
		// String.valueOf turns a null selected into "null", which matches no id; "3;5,8" splits
		// into 3, 5 and 8.
		List<String> ids = Arrays.asList(String.valueOf(selected).split("[;,]"));
		for (int i = 0; i < names.length; i++) {
			// Each tag id is compared as a string, so "05" would not match id 5.
			list.setItemChecked(i, ids.contains(String.valueOf(((Tag) tags.get(i)).getTagId())));
		}
		PickListener.show(ctx, list, tags, names, cb);
	}
}
