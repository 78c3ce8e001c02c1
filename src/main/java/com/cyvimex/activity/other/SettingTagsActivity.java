/*
 * Manages tags in two tabs, tag_type "0" and "1", with a list for each tab and a dialog for adding
 * or editing a tag's name and type. When the session is offline, adds and edits go straight to the
 * local store and post to handler. Otherwise they start TagAddThread or TagUpdateThread. handler
 * closes any progress dialog, reloads the current tab and broadcasts com.cyvimex.setting.changed.
 * Deleting is an edit that sets deleted to "1". selectedIndex holds the type chosen in the dialog,
 * and tabIndex the tab being shown.
 */
package com.cyvimex.activity.other;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.base.DismissDialogListener;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;
import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.AnimDialog;
import com.cyvimex.widget.DialogBuilder;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 标签管理: 常用标签(tag_type "0")与项目标签("1")
 */
public class SettingTagsActivity extends BaseActivity {
	TextView commonTagTab, itemTagTab;
	/**
	 * This is also the tag_type string the list loads; for example, 1 loads findTags("1").
	 */
	int tabIndex = 0;
	/**
	 * Set when the edit dialog opens from the context menu, and cleared by the dialog's dismiss
	 * listener however the dialog closes.
	 */
	boolean editing = false;
	Tag currentTag;
	EditText tagNameEdit;
	/**
	 * An index into typeNames and also the tag_type written on save, so 1 shows "项目标签" and is
	 * saved as "1".
	 */
	int selectedIndex = 0;
	String[] typeNames = new String[] { "常用标签", "项目标签" };
	HttpClient requestHelper;
	Map requestParams = new HashMap();
	String syncUrl;
	DataManager tagDao;
	private List tags;
	private TagListAdapter adapter;
	private AnimDialog tagDialog;
	private View.OnClickListener clickListener = new TagsClickListener(this);

	/**
	 * 1 新增, 4 服务器已有同名标签并已同步到本地, 3 修改或删除完成, 9 服务器返回错误
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DialogUtil.dismissProgressDialog();
			if (msg.what == 9) {
				showShortToast(msg.getData().getString("text"));
				return;
			}
			// Code 3 shows its own toast, codes 1 and 4 share the save text, and all three reload
			// the current tab.
			showShortToast(msg.what == 3 ? "操作成功!" : "保存成功!");
			reloadTags();
			sendBroadcast(new Intent("com.cyvimex.setting.changed"));
		}
	};

	/**
	 * The type comes from selectedIndex, not from the visible tab. A tag added as type 1 from tab
	 * 0 is stored but does not appear until tab 1 is opened.
	 */
	final Tag createTag() {
		Tag tag = new Tag();
		tag.setTagName(tagNameEdit.getText().toString().trim());
		tag.setInvisible("0");
		tag.setDeleted("0");
		tag.setVer(0);
		tag.setBookId(getBookId());
		tag.setTenantId(getTenantId());
		tag.setTagType(selectedIndex + "");
		tag.setFavorite("0");
		return tag;
	}

	final void saveTags() {
		if ("".equals(tagNameEdit.getText().toString().trim())) {
			showShortToast("标签名称不能为空!");
			DialogUtil.startShakeAnimation(context, tagNameEdit);
			return;
		}
		// The dialog is dismissed only after the name passes the check, so an empty name keeps it
		// open for correction.
		tagDialog.dismiss();
		if (getSession().isOffline()) {
			tagDao.insert(createTag());
			handler.sendEmptyMessage(1);
		} else {
			DialogUtil.showProgressDialog(context, "标签新增", "正在新增标签!");
			new TagAddThread(this).start();
		}
	}

	final void reloadTags() {
		// tags is replaced here and is also read by onContextItemSelected, so menu positions match
		// what the adapter shows.
		tags = tagDao.findTags(tabIndex + "");
		adapter.setTags(tags);
		adapter.notifyDataSetChanged();
	}

	/** 名称输入与类型选择的对话框; 保存按钮的监听由调用方设置 **/
	private View showTagDialog(String title, String name) {
		// Each dialog gets a freshly inflated view, and tagNameEdit and tagDialog are replaced, so
		// saving and readForm act on the newest dialog.
		View view = LayoutInflater.from(context).inflate(R.layout.tag_add, null);
		tagNameEdit = (EditText) view.findViewById(R.id.tag_add_name_edit);
		tagNameEdit.setText(name);
		TextView typeView = (TextView) view.findViewById(R.id.tag_add_type_text);
		typeView.setText(typeNames[selectedIndex]);
		typeView.setOnClickListener(new TagTypeClickListener(this, typeView));
		// Save is created with no listener; the caller sets one on the returned button view, and
		// that listener differs for add and edit.
		tagDialog = new DialogBuilder(context).setTitle(title).setStyle(1).setCustomView(view)
				.setNegativeButton("取消", new DismissDialogListener(this)).setPositiveButton("保存", null).create();
		tagDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				editing = false;
			}
		});
		tagDialog.show();
		return tagDialog.findViewById(R.id.positiveButton);
	}

	final void showAddTagDialog() {
		// A new tag defaults to the type of the tab being viewed.
		selectedIndex = tabIndex;
		showTagDialog("新增标签", "").setOnClickListener(new SettingTagsSaveListener(this));
	}

	final void showEditTagDialog() {
		// Any tag_type other than "1", null included, opens as type 0.
		selectedIndex = "1".equals(currentTag.getTagType()) ? 1 : 0;
		showTagDialog("修改标签", currentTag.getTagName()).setOnClickListener(new TagItemClickListener(this, currentTag));
	}

	/** 标签类型选择 **/
	final void showTypePicker(TextView view) {
		WheelView wheel = new WheelView(context);
		wheel.setCyclic(false);
		wheel.setVisibleItems(5);
		wheel.setAdapter(new WheelAdapter(context, typeNames));
		wheel.setCurrentItem(selectedIndex);
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setPositiveButton(new TagSelectDialogListener(this, wheel, view));
		builder.setView(wheel);
		builder.create().show();
	}

	/** 修改表单的名称和类型写入标签 **/
	private void readForm(Tag tag) {
		tag.setTagName(tagNameEdit.getText().toString().trim());
		tag.setTagType(selectedIndex + "");
		tagDialog.dismiss();
	}

	final void updateLocal(Tag tag) {
		readForm(tag);
		tagDao.update(tag);
		handler.sendEmptyMessage(3);
	}

	/**
	 * The online counterpart of updateLocal: it reads the form the same way, then upload shows a
	 * progress dialog and starts TagUpdateThread.
	 */
	final void updateRemote(Tag tag) {
		readForm(tag);
		upload(tag);
	}

	private void upload(Tag tag) {
		DialogUtil.showProgressDialog(context, "标签修改", "正在提交标签!");
		new TagUpdateThread(this, tag).start();
	}

	private void deleteTag(Tag tag) {
		// The deleted flag is set before either branch, so the online upload sends a tag that is
		// already marked.
		tag.setDeleted("1");
		if (getSession().isOffline()) {
			tagDao.update(tag);
			handler.sendEmptyMessage(3);
		} else {
			upload(tag);
		}
	}

	/**
	 * Returns false only for code "9999"; for any other code it posts message 9 with the server
	 * text and returns true.
	 */
	public boolean handleResponse(HttpResponse response) {
		if ("9999".equals(response.getCode())) {
			return false;
		}
		Message msg = handler.obtainMessage(9);
		msg.getData().putString("text", response.getMessage());
		handler.sendMessage(msg);
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tags);
		tagDao = new DataManager(context);
		requestHelper = new HttpClient();
		syncUrl = getString(R.string.zx);
		commonTagTab = (TextView) findViewById(R.id.tags_commmon_tag_text);
		itemTagTab = (TextView) findViewById(R.id.tags_item_tag_text);
		commonTagTab.setOnClickListener(clickListener);
		itemTagTab.setOnClickListener(clickListener);
		findViewById(R.id.tags_add_btn).setOnClickListener(clickListener);
		ListView listView = (ListView) findViewById(R.id.tags_listview);
		listView.setEmptyView(findViewById(R.id.tags_empty));
		listView.setOnCreateContextMenuListener(this);
		// Starts on tab "0" to match tabIndex's initial value, and the adapter receives the same
		// list object.
		tags = tagDao.findTags("0");
		adapter = new TagListAdapter(this, context, tags);
		listView.setAdapter(adapter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "编辑");
		menu.add(0, 1, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Tag tag = (Tag) tags.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		if (item.getItemId() == 0) {
			currentTag = tag;
			editing = true;
			showEditTagDialog();
		} else {
			deleteTag(tag);
		}
		return super.onContextItemSelected(item);
	}
}
