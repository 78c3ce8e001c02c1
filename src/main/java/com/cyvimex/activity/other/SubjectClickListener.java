/*
 * Clears one subject's favorite flag in the local database by writing 0 for its id. It then has
 * the activity reload its list so the row shows the change.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.domain.Subject;

/**
 * 取消收藏按钮事件监听器
 * 
 * 
 */
class SubjectClickListener implements View.OnClickListener {
	final CategoryListAdapter owner;
	private final Subject subject;

	SubjectClickListener(CategoryListAdapter categoryListAdapter, Subject subject) {
		this.owner = categoryListAdapter;
		this.subject = subject;
	}

	@Override
	public void onClick(View view) {
		// 本地取消收藏
		owner.activity.subjectDao.updateFavorite(subject.getSubjectId().intValue(), "0");
		owner.activity.reloadList();
	}
}
