package com.cyvimex.activity.main;

import java.util.Map;

/** OK of the optional update dialog: the same download as the compulsory one. */
class SimpleOptionalUpdateListener extends SimpleCompulsoryUpdateListener
{
	SimpleOptionalUpdateListener(S_MainActivity sMainActivity, Map updateInfo)
	{
		super(sMainActivity, updateInfo);
	}
}
