package com.cyvimex.activity.main;

import android.view.View;

/** Every toggle is saved and broadcast at once, so saving only closes the list. */
class SaveClickListener implements View.OnClickListener
{
	final ShortcutActivity shortcutActivity;

	SaveClickListener(ShortcutActivity shortcutActivity)
	{
		super();
		this.shortcutActivity = shortcutActivity;
	}

	@Override
	public void onClick(View view)
	{
		shortcutActivity.finish();
	}
}
