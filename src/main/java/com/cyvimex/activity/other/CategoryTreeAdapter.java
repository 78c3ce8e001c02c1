/*
 * Binds a two-level subject tree from cursors: the group cursor holds top-level subjects, and the
 * activity queries the children of each group by the group's id. Groups and children share one
 * layout and one bind routine, and children differ only by a wider left indent. Column indexes
 * come from the activity's idColumn, nameColumn, picColumn and favoriteColumn fields.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorTreeAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 类别树: 一级类别为组, 子类别为子项
 */
class CategoryTreeAdapter extends CursorTreeAdapter {
	final CategorysActivity activity;
	private LayoutInflater inflater;

	CategoryTreeAdapter(CategorysActivity categorysActivity, Context context, Cursor cursor, boolean autoRequery) {
		super(cursor, context, autoRequery);
		this.activity = categorysActivity;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	protected Cursor getChildrenCursor(Cursor groupCursor) {
		return activity.querySubjects(groupCursor.getInt(activity.idColumn));
	}

	@Override
	protected View newGroupView(Context context, Cursor cursor, boolean isExpanded, ViewGroup parent) {
		return inflater.inflate(R.layout.category_child_list_item, parent, false);
	}

	@Override
	protected View newChildView(Context context, Cursor cursor, boolean isLastChild, ViewGroup parent) {
		View view = inflater.inflate(R.layout.category_child_list_item, parent, false);
		// The left padding is multiplied by four, so 10px becomes 40px and children sit visibly
		// under their group.
		view.setPadding(view.getPaddingLeft() * 4, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
		return view;
	}

	@Override
	protected void bindGroupView(View view, Context context, Cursor cursor, boolean isExpanded) {
		bindRow(view, cursor);
	}

	@Override
	protected void bindChildView(View view, Context context, Cursor cursor, boolean isLastChild) {
		bindRow(view, cursor);
	}

	/** 图标、名称、收藏星标; the row carries the subject id under R.id.category_icon for the context menu. */
	private void bindRow(View view, Cursor cursor) {
		int subjectId = cursor.getInt(activity.idColumn);
		String favorite = cursor.getString(activity.favoriteColumn);
		((ImageView) view.findViewById(R.id.category_icon)).setImageResource(BaseActivity.getIconId(cursor.getString(activity.picColumn)));
		((TextView) view.findViewById(R.id.category_text)).setText(cursor.getString(activity.nameColumn));
		ImageView favoriteView = (ImageView) view.findViewById(R.id.category_check);
		// Only the string "1" counts as a favourite; null or any other value shows the plain star.
		favoriteView.setImageResource("1".equals(favorite) ? R.drawable.attend_to_him : R.drawable.attend);
		// A new listener is made on each bind with the row's current flag and id, so recycled rows
		// do not act on stale data.
		favoriteView.setOnClickListener(new CategoryFavoriteClickListener(this, favorite, subjectId));
		view.setTag(R.id.category_icon, subjectId);
	}
}
