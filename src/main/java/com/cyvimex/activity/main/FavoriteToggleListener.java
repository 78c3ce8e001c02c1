/*
 * Toggles a shortcut's favorite flag when its star is tapped, saves the change, and has the
 * shortcut screen rebuild its list.
 */
package com.cyvimex.activity.main;

import android.view.View;

import com.cyvimex.domain.BizType;

class FavoriteToggleListener implements View.OnClickListener 
{
	final ShortcutAdapter adapter;

	FavoriteToggleListener(ShortcutAdapter shortcutadapter)
	{
		super();
		adapter = shortcutadapter;
	}

	@Override
	public void onClick(View v)
	{
		// The tag is the BizType that ShortcutAdapter.getView attached to the star; any flag other
		// than "1", null included, becomes "1".
		BizType bizType = (BizType) v.getTag();
		if("1".equals(bizType.getFavorite()))
			bizType.setFavorite("0");
		else
			bizType.setFavorite("1");
		adapter.shortcutActivity.store.update(bizType);
		adapter.shortcutActivity.refreshShortcuts();
	}
}
