/*
 * Shows one news item whose id comes in the news_id extra, with its title, its creation date as
 * yyyy-MM-dd and its content. Opening an unread item marks it read, saves it, closes the database
 * and broadcasts com.cyvimex.news.changed so the news list can refresh.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.News;
import com.cyvimex.simple.R;

public class NewsDetailActivity extends BaseActivity {

	private DataManager dataManager;
	private News newsItem;
	private TextView titleView, timeText;
	private TextView contentText;

	private void initDelegate() {
		titleView = (TextView) findViewById(R.id.news_detail_title);
		timeText = (TextView) findViewById(R.id.news_detail_time);
		contentText = (TextView) findViewById(R.id.news_detail_text);
		
	}

	private void loadNews() {
		dataManager = new DataManager(context);

		Integer id = (Integer) getIntent().getSerializableExtra("news_id");
		// With no id or no matching row, newsItem stays null and the views keep their layout
		// defaults.
		if (id != null) {
			newsItem = (News) dataManager.findById(id, News.class);
		}
		if (newsItem != null) {
			titleView.setText(newsItem.getTitle());
			timeText.setText(DateUtil.format(newsItem.getCreateTime(),"yyyy-MM-dd"));
			contentText.setText(newsItem.getContent());
					
			// Only an item whose flag is not yet "1" is written and announced, so reopening a read
			// item sends nothing.
			if (!"1".equals(newsItem.getScanned())) {
				newsItem.setScanned("1");
				dataManager.update(newsItem);
				dataManager.closeDb();
				
				sendBroadcast(new Intent("com.cyvimex.news.changed"));
			}
		}
	}


	/* ---life circle---- */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news_detail);

		initDelegate();
		loadNews();
	}

}
