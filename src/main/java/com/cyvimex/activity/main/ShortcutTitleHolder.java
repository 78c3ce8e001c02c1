/*
 * Caches a title row's text view for reuse when ListView recycles the row.
 */
package com.cyvimex.activity.main;

import android.widget.TextView;

class ShortcutTitleHolder
{
	final ShortcutAdapter adapter;
	
	ShortcutTitleHolder(ShortcutAdapter shortcutadapter)
	{
		super();
		adapter = shortcutadapter;
	}

	 TextView titleView;
}
