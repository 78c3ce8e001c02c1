/*
 * Opens the detail screen for a tapped news row, passing that item's id as the news_id extra.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyvimex.domain.News;

class NewsItemClickListener implements AdapterView.OnItemClickListener
{
	final NewsActivity newsActivity;

	NewsItemClickListener(NewsActivity newsactivity)
	{
		super();
		newsActivity = newsactivity;
	}

	@Override
	public void onItemClick(AdapterView adapterview, View view, int position, long id)
	{
		// The position indexes the activity's newsList, so that list must hold the same items in
		// the same order the adapter shows.
		News news = (News)newsActivity.newsList.get(position);
		Intent intent = new Intent(newsActivity.context, NewsDetailActivity.class);
		intent.putExtra("news_id", news.getNewsId());
		newsActivity.openActivity(intent);
	}
}
