/*
 * Sends the tick screen's feedback when its commit view is tapped.
 */
package com.cyvimex.activity.main;

import android.view.View;

class TickCommitClickListener implements View.OnClickListener
{
	final TickActivity tickActivity;

	TickCommitClickListener(TickActivity tickActivity)
	{
		super();
		this.tickActivity = tickActivity;
	}

	@Override
	public void onClick(View view)
	{
		tickActivity.submitFeedback();
	}
}
