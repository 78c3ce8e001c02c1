/*
 * Lists the skins from skinManager. A tap stores the row position as the skin type and applies it
 * at once.
 */
package com.cyvimex.activity.other;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * 皮肤管理: 选中的皮肤保存后立即应用, 其他界面打开或回到前台时使用
 */
public class SkinManagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_skin);
		ListView listView = (ListView) findViewById(R.id.skin_listview);
		listView.setAdapter(new SkinListAdapter(this, context, skinManager.getSkinDrawables()));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is the skin type, so rows must keep the order of
				// getSkinDrawables; for example, the third row selects type 2 and shows "皮肤2".
				skinManager.setSkinType(position);
				skinManager.applySkin();
				showShortToast("皮肤" + position + "已启用!");
			}
		});
	}
}
