/*
 * Handles the choice in the portrait source dialog: it closes the dialog, then starts photo
 * capture for item 0 and image picking for any other item.
 */
package com.cyvimex.activity.main;

import android.content.DialogInterface;

class PortraitSourceListener implements DialogInterface.OnClickListener
{
	final MainActivity mainActivity;

	PortraitSourceListener(MainActivity mainActivity)
	{
		super();
		this.mainActivity = mainActivity;
	}

	/** Items of R.array.portrait_select: 0 camera, 1 gallery. */
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		if (which == 0)
			mainActivity.takePhoto();
		else
			mainActivity.pickImage();
	}
}
