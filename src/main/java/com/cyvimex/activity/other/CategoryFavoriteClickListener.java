/*
 * Toggles a subject's favorite flag between the strings "1" and "0" through the activity's subject
 * DAO, then has the activity refresh its list.
 */
package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.common.core.Logger;

// 收藏/去收藏
class CategoryFavoriteClickListener implements View.OnClickListener {

    final CategoryTreeAdapter adapter;

    /**
     * Flag captured when the listener was built; the toggle reads this snapshot, not a fresh value
     * from the database.
     */
    private final String favorite;
    private final int subjectId;

    CategoryFavoriteClickListener(final CategoryTreeAdapter adapter, String favorite, int subjectId) {
        this.adapter = adapter;
        this.favorite = favorite;
        this.subjectId = subjectId;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("robet", "bindGroupView OnClickListener ");
        if ("1".equals(favorite)) {
            adapter.activity.subjectDao.updateFavorite(subjectId, "0");
            adapter.activity.refreshList(true);
        } else {
            adapter.activity.subjectDao.updateFavorite(subjectId, "1");
            adapter.activity.refreshList(true);
        }
    }
}
