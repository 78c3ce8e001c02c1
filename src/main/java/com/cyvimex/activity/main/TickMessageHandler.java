/*
 * Shows an error alert on the tick screen for message code 9 when it carries a "text" string.
 * Other codes, and messages without text, only reach the base handler.
 */
package com.cyvimex.activity.main;

import android.os.Handler;
import android.os.Message;

import com.cyvimex.common.util.DialogUtil;

class TickMessageHandler extends Handler
{
	final TickActivity tickActivity;

	TickMessageHandler(TickActivity tickActivity)
	{
		super();
		this.tickActivity = tickActivity;
	}

	@Override
	public void handleMessage(Message message)
	{
		String text = message.getData().getString("text");
		if (message.what == 9 && text != null)
			DialogUtil.showErrorAlert(tickActivity.context, text);
		super.handleMessage(message);
	}
}
