/*
 * Dispatches the weibo screen's button taps by view id to openTencentWeibo or openSinaWeibo; any
 * other id does nothing.
 */
package com.cyvimex.activity.main;

import android.view.View;

import com.cyvimex.simple.R;

class WeiboClickListener implements View.OnClickListener
{
	final WeiboActivity weiboActivity;

	WeiboClickListener(WeiboActivity weiboactivity)
	{
		super();
		weiboActivity = weiboactivity;
	}

	@Override
	public void onClick(View view)
	{
        switch(view.getId())
        {
            case R.id.weibo_attent_tecent:
            	weiboActivity.openTencentWeibo();
               break;               
            case R.id.weibo_attent_sina:
            	weiboActivity.openSinaWeibo();
            	break;
            default:
              break;
        }
	}
}
