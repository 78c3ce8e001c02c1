/*
 * Caches an item row's icon, name and favorite-star views so recycled rows skip findViewById.
 */
package com.cyvimex.activity.main;

import android.widget.ImageView;
import android.widget.TextView;

class ShortcutItemHolder
{
	final ShortcutAdapter adapter;
	
	ShortcutItemHolder(ShortcutAdapter shortcutadapter)
	{
		super();
		adapter = shortcutadapter;
	}
	ImageView iconView;
	TextView nameView;
	ImageView favoriteView;
}
