/*
 * Lists the stored news items. A long-press context menu marks an item read or deletes it, and the
 * read button is enabled only while unread items exist. initDelegate must run before initList,
 * which sets the button state and the adapter and registers a receiver for
 * com.cyvimex.news.changed that onDestroy unregisters. refreshList reloads the list and recomputes
 * the button state after each change.
 */
package com.cyvimex.activity.main;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.News;
import com.cyvimex.simple.R;

import java.util.List;

public class NewsActivity extends BaseActivity {

	private BroadcastReceiver changeReceiver = new NewsReceiver(this);

	private NewsListAdapter newsAdapter;
	private ListView listView;
	private ImageView readButton;
	List newsList;
	DataManager newsManager;
	
	private View.OnClickListener readClickListener = new NewsClickListener(this);

	private void initDelegate() {
		
		readButton = (ImageView) findViewById(R.id.news_titlebar_read);
		readButton.setOnClickListener(readClickListener);
		listView = (ListView) findViewById(android.R.id.list);
		// Registering this activity for the list's context menu routes long presses to
		// onCreateContextMenu and onContextItemSelected.
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(new NewsItemClickListener(this));
		
	}

	private void initList() {
		newsManager = new DataManager(context);

		Integer unReadCount = newsManager.getUnreadCount();
		// A null or zero count disables the button and shows news_readed_image.
		if (unReadCount != null && unReadCount > 0) {
			readButton.setImageResource(R.drawable.news_read_image);
			readButton.setEnabled(true);
		} else {
			readButton.setImageResource(R.drawable.news_readed_image);
			readButton.setEnabled(false);
		}
		newsList = newsManager.getNewsList();
		// The news_empty view is shown in place of the list while it has no items.
		listView.setEmptyView(findViewById(R.id.news_empty));
		newsAdapter = new NewsListAdapter(this, this, newsList);
		listView.setAdapter(newsAdapter);
		
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.cyvimex.news.changed");
		registerReceiver(changeReceiver, myIntentFilter);
	}

	/**
	 * Hands the freshly loaded list to the adapter before notifying it, so positions used in
	 * onContextItemSelected match the rows on screen.
	 */
	final void refreshList() {
		// init list
		newsList = newsManager.getNewsList();
		newsAdapter.setNewsList(newsList);
		newsAdapter.notifyDataSetChanged();
		Integer unReadCount = newsManager.getUnreadCount();
		if (unReadCount != null && unReadCount > 0) {
			readButton.setImageResource(R.drawable.news_read_image);
			readButton.setEnabled(true);
		} else {
			readButton.setImageResource(R.drawable.news_readed_image);
			readButton.setEnabled(false);
		}
	}

	/* ---use to show MENU---- */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// info.position indexes newsList, the same list the adapter currently shows.
		News news = (News) newsList.get(info.position);
		
		// Id 0 sets the scanned flag to "1" and id 1 deletes the item; these are the ids added in
		// onCreateContextMenu.
		if (item.getItemId() == 0){
			news.setScanned("1");
			newsManager.update(news);
			
		} else if (item.getItemId() == 1) {
			newsManager.delete(news);

		}
		refreshList();
		return super.onContextItemSelected(item);
	}

	/* ---life circle---- */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.news);

		initDelegate();
		initList();

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "设置为已读");
		menu.add(0, 1, 1, "删除");

		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(changeReceiver);
		super.onDestroy();
	}
}
