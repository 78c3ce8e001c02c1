/*
 * Shows business types as a shortcut list split into favorites and the rest, each group under a
 * title row. loadShortcuts reads both groups from DataManager into one flat list, with a blank
 * BizType before each group as its title slot. ShortcutAdapter uses primaryTypes' size to find the
 * second title. refreshShortcuts reloads the list, hands it to the adapter and broadcasts a change
 * action.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.BizType;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.List;

public class ShortcutActivity extends BaseActivity 
{
	private ListView listview;
	private ImageView saveButton;
	private ShortcutAdapter adapter;
	List shortcutList;
	List primaryTypes;
	DataManager store;
	
	private View.OnClickListener saveClickListener = new SaveClickListener(this);
	
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);
	
	private void loadShortcuts()
	{
		shortcutList = new ArrayList();
		// Kept as a field because the adapter reads its size to place the second title row.
		primaryTypes = store.findByFavorite("1");
		// 空的 BizType 占位分组标题行
		shortcutList.add(new BizType());
		shortcutList.addAll(primaryTypes);
		List secondaryTypes = store.findByFavorite("0");
		// With 3 favorites the list is: title at 0, favorites at 1 to 3, title at 4, the rest from
		// 5.
		shortcutList.add(new BizType());
		shortcutList.addAll(secondaryTypes);
	}
	
	/**
	 * 刷新快捷方式列表
	 */
	final void refreshShortcuts()
	{
		loadShortcuts();
		// Both shortcutList and primaryTypes were just reloaded, so the adapter's list and the
		// size it checks stay in step.
		adapter.setBizTypes(shortcutList);
		adapter.notifyDataSetChanged();
		sendBroadcast(new Intent("com.cyvimex.main.changed"));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shortcut);
		listview = (ListView) findViewById(android.R.id.list);
		saveButton = (ImageView) findViewById(R.id.save_btn);
		saveButton.setOnClickListener(saveClickListener);
		
		// The store must exist before loadShortcuts, and the adapter is built after it so it gets
		// the loaded list.
		store = new DataManager(context);
		
		loadShortcuts();

		adapter = new ShortcutAdapter(this,this,shortcutList);
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(itemClickListener);
		bindBackButton();
	}
	
	@Override
	protected void onResume() 
	{
		super.onResume();
	}
}
