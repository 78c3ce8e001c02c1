package com.cyvimex.activity.tally;

import android.content.Context;

import com.cyvimex.activity.main.PageGridAdapter;

import java.util.List;

/**
 * One page (ten cells) of the drop panel's biz types, drawn as the main screen's grid.
 */
class TemplateGridAdapter extends PageGridAdapter {

	TemplateGridAdapter(TallyActivity activity, Context context, List templates, int page) {
		super(context, templates, page, 10);
	}
}
