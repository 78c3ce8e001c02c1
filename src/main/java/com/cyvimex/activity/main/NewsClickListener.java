/*
 * Handles taps on the news screen's title bar: the read button marks every news item read and
 * redraws the list, and all other views are ignored.
 */
package com.cyvimex.activity.main;

import android.view.View;

import com.cyvimex.simple.R;

class NewsClickListener implements View.OnClickListener
{
	final NewsActivity newsActivity;

	NewsClickListener(NewsActivity newsactivity)
	{
		super();
		newsActivity = newsactivity;
	}

	@Override
	public void onClick(View view) {
        switch(view.getId())
        {
            case R.id.news_titlebar_read:
               newsActivity.newsManager.markAllRead();
               // The refresh comes after the update so titles redraw in the read color.
               newsActivity.refreshList();
               break;                          
            default:
              break;
        }
    }
}
