/*
 * Routes clicks on the category list screen: the title-bar add button opens CategoryAddActivity,
 * and the two tab labels switch between the all tab and the useful tab.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.view.View;

import com.cyvimex.simple.R;

class CategorysClickListener implements View.OnClickListener {
	final CategorysActivity activity;

	CategorysClickListener(CategorysActivity categorysActivity) {
		this.activity = categorysActivity;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.category_titlebar_add:
			Intent intent = new Intent(activity.context, CategoryAddActivity.class);
			// The screen's categoryModel is passed to the add screen as the extra category_model.
			intent.putExtra("category_model", activity.categoryModel);
			activity.openActivity(intent);
			break;
		case R.id.category_all_text:
			activity.showAllTab();
			break;
		case R.id.category_useful_text:
			activity.showUsefulTab();
			break;
		default:
			break;
		}
	}
}
