/*
 * Loads the book's tags once in onCreate, shows their names in a multiple-choice list, and on OK
 * maps the checked positions back to Tag objects. tags and the list rows share indexes, which is
 * how a checked position finds its Tag. returnTags needs onCreate to have set both listView and
 * tags.
 */
package com.cyvimex.activity.global;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择标签: the current book's tags, several can be checked; OK returns "tags", the checked Tags (an
 * ArrayList, empty when none). Back returns nothing, so the caller keeps its tags.
 */
public class PickTagActivity extends BaseActivity {

	private ListView listView;
	private List tags;

	final void returnTags() {
		ArrayList checkedTags = new ArrayList();
		SparseBooleanArray checked = listView.getCheckedItemPositions();
		for (int i = 0; i < tags.size(); i++) {
			// Positions never checked are absent from the SparseBooleanArray and read as false.
			if (checked.get(i)) {
				checkedTags.add(tags.get(i));
			}
		}
		setResult(RESULT_OK, new Intent().putExtra("tags", checkedTags));
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_tag);
		// The same findTags(null) query as TagPicker, so both pickers list the same tags.
		tags = new DataManager(context).findTags(null);
		List names = new ArrayList();
		for (Object tag : tags) {
			names.add(((Tag) tag).getTagName());
		}
		listView = (ListView) findViewById(android.R.id.list);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		listView.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, names));
		findViewById(R.id.pick_tag_ok_btn).setOnClickListener(new TagOkClickListener(this));
	}
}
