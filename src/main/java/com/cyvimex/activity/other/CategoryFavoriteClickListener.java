package com.cyvimex.activity.other;

import android.view.View;

import com.cyvimex.common.core.Logger;

// 收藏/去收藏
class CategoryFavoriteClickListener implements View.OnClickListener {

    final CategoryGroupHolder holder;

    private final String favorite;
    private final int position;

    CategoryFavoriteClickListener(final CategoryGroupHolder holder, String favorite, int position) {
        this.holder = holder;
        this.favorite = favorite;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        Logger.debug("robet", "bindGroupView OnClickListener ");
        if ("1".equals(favorite)) {
            holder.activity.subjectDao.updateFavorite(position, "0");
            holder.activity.refreshList(true);
        } else {
            holder.activity.subjectDao.updateFavorite(position, "1");
            holder.activity.refreshList(true);
        }
    }
}
