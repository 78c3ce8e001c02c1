/*
 * Shows income or expense categories in two tabs. The first is an expandable tree of top-level
 * categories read through a raw cursor on the subjects table. The second is a flat list loaded
 * through DataManager.findSubjects with a flag of 1. A context menu on either list opens
 * CategoryAddActivity to edit the row, or deletes it: directly when offline, or after checks
 * through SubjectUpdateThread when online. A receiver registered in onCreate for
 * "com.cyvimex.category.changed", plus the handler and click-listener helpers, call back into this
 * activity. Shared state includes categoryModel, tabIndex, the subjects list, the tree cursor and
 * the cached column indexes.
 */
package com.cyvimex.activity.other;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.data.DataManager;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.base.EntityDao;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.db.DatabaseHelper;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类实现了收入类别设置、支出类别设置
 */
public class CategorysActivity extends BaseActivity {
	private TextView titleView;
	private ImageView addButton;
	private TextView allTab, usefulTab;
	private ExpandableListView expandableListView;
	private ListView listView;
	DataManager subjectDao;
	HttpClient requestHelper;
	private String categoryCode;
	private CategoryTreeAdapter expandAdapter;
	private CategoryListAdapter listAdapter;
	int categoryModel = 11;// 默认为收入类别设置(ExpandableListView)
	/**
	 * 0 while the tree tab is shown, 1 while the list tab is shown.
	 */
	int tabIndex = 0;
	Map requestParams = new HashMap();
	/**
	 * Backs the list tab. onContextItemSelected indexes it by the menu position, so it must match
	 * what listAdapter shows.
	 */
	private List subjects;
	/**
	 * Replaced on every refreshList(true); each new cursor is handed to startManagingCursor.
	 */
	private Cursor cursor;
	private DatabaseHelper dbHelper;
	/**
	 * Menu item ids. The list view's items use menu group 0 and the tree's use group 1.
	 */
	private final int expandEditId = 0;
	private final int expandDeleteId = 1;
	private final int listEditId = 2;
	private final int listDeleteId = 3;
	/**
	 * Message codes for CategorysHandler; handleResponse posts msgResult with the server text.
	 */
	private final int msgResult = 9;
	private final int msgCategoryChanged = 1;
	private final int msgSettingChanged = 2;
	private final int msgDismiss = 3;
	private final int noTabIndex = -1;
	String syncUrl;
	Handler handler = new CategorysHandler(this);
	private BroadcastReceiver refreshReceiver = new CategorysRefreshReceiver(this);
	private android.view.View.OnClickListener clickListener = new CategorysClickListener(this);
	/**
	 * subject_id is aliased to _id because Android cursor adapters require an _id column.
	 */
	private String[] projection = new String[] { "subject_id as _id", "pic", "subject_name", "favorite" };
	/**
	 * Filled in initData from the first cursor. Every query uses the same projection, so the
	 * indexes stay valid for later cursors.
	 */
	int idColumn = -1, picColumn = -1, nameColumn = -1, favoriteColumn = -1;
	
	/**
	 * pid -1 returns the top-level rows, where subject_id equals pid. Any other pid returns that
	 * category's children and excludes the parent row itself. Both queries are limited to the
	 * current book and tenant and to category "3" or "4", and they skip account, deleted and
	 * invisible rows. Results are ordered by sort, then favorite descending. For example, pid 12
	 * adds " and pid=12". Values are joined into the where clause, and no selection arguments are
	 * used.
	 */
	Cursor querySubjects(int pid) {
		Cursor c;
		if (pid == -1) {
			StringBuilder sb = new StringBuilder();
			sb.append(" book_id=").append(getSession().getBook().getBookId());
			sb.append(" and tenant_id=").append(getSession().getBook().getTenantId());
			if (categoryModel == 11) {
				sb.append(" and subject_cate =").append("3");
			} else {
				sb.append(" and subject_cate =").append("4");
			}
			sb.append(" and is_account!='1' and deleted!='1' and invisible!='1' and subject_id==pid order by sort asc,favorite desc");
			c = dbHelper.getWritableDatabase().query("subjects", projection, sb.toString(), null, null, null, null);
		} else {
			StringBuilder sb = new StringBuilder();
			sb.append(" book_id=").append(getSession().getBook().getBookId());
			sb.append(" and tenant_id=").append(getSession().getBook().getTenantId());
			sb.append(" and pid=").append(pid);
			if (categoryModel == 11) {
				sb.append(" and subject_cate =").append("3");
			} else {
				sb.append(" and subject_cate =").append("4");
			}
			sb.append(" and is_account!='1' and deleted!='1' and invisible!='1' and subject_id!=pid order by sort asc,favorite desc");
			c = dbHelper.getWritableDatabase().query("subjects", projection, sb.toString(), null, null, null, null);
		}
		return c;
	}

	/**
	 * Both lists share one empty view and send context-menu creation to this activity. A null
	 * group indicator hides the expand arrows. The tree tab starts styled as selected.
	 */
	private void initDelegate() {
		titleView = (TextView) findViewById(R.id.title_tv);
		addButton = (ImageView) findViewById(R.id.category_titlebar_add);
		addButton.setOnClickListener(clickListener);
		allTab = (TextView) findViewById(R.id.category_all_text);
		allTab.setOnClickListener(clickListener);
		usefulTab = (TextView) findViewById(R.id.category_useful_text);
		usefulTab.setOnClickListener(clickListener);
		allTab.setBackgroundResource(R.drawable.ck_tab_left_p);
		usefulTab.setBackgroundResource(R.drawable.ck_tab_right_n);

		listView = (ListView) findViewById(R.id.listview);
		listView.setEmptyView(findViewById(R.id.category_empty));
		listView.setOnCreateContextMenuListener(this);
		expandableListView = (ExpandableListView) findViewById(R.id.expandable_listview);
		expandableListView.setEmptyView(findViewById(R.id.category_empty));
		expandableListView.setOnCreateContextMenuListener(this);
		expandableListView.setGroupIndicator(null);
	}

	/**
	 * Used in local mode. The row is removed directly, the database is closed, the tree is
	 * rebuilt from a fresh query, and the favourites list, when shown, is reloaded.
	 */
	private void deleteSubject(Subject subject) {
		subjectDao.removeSubject(subject);
		subjectDao.closeDb();
		showShortToast("删除成功!");
		// Rebuilds the tree from a new cursor whichever tab is visible.
		refreshList(true);
		if (tabIndex != 0) {
			reloadList();
		}
	}

	/**
	 * true requeries and installs a new tree adapter. false only notifies the existing adapter, so
	 * initData must have run first. Either way, the setting-changed broadcast is sent.
	 */
	void refreshList(boolean isExpandListView) {
		if (isExpandListView) {
			cursor = querySubjects(-1);
			startManagingCursor(cursor);
			expandAdapter = new CategoryTreeAdapter(this, this, cursor, true);
			expandableListView.setAdapter(expandAdapter);
		} else {
			expandAdapter.notifyDataSetChanged();
		}
		sendBroadcast(new Intent("com.cyvimex.setting.changed"));
	}

	/**
	 * categoryCode ("3" income, "4" expense) is used by the list-tab queries.
	 */
	private void initData() {
		if (categoryModel == 11) {
			titleView.setText("收入类别");
			categoryCode = "3";
		} else {
			titleView.setText("支出类别");
			categoryCode = "4";
		}
		syncUrl = getString(R.string.zx);
		requestHelper = new HttpClient();
		// Runs the first tree query, which needs dbHelper to be set in onCreate beforehand.
		cursor = querySubjects(-1);
		startManagingCursor(cursor);
		expandAdapter = new CategoryTreeAdapter(this, this, cursor, true);
		expandableListView.setAdapter(expandAdapter);
		idColumn = cursor.getColumnIndexOrThrow("_id");
		picColumn = cursor.getColumnIndexOrThrow("pic");
		nameColumn = cursor.getColumnIndexOrThrow("subject_name");
		favoriteColumn = cursor.getColumnIndexOrThrow("favorite");
		Logger.info("robet", "Categoryss init() INDEX=" + idColumn + ";" + picColumn + ";" + nameColumn + ";" + favoriteColumn);
	}

	/**
	 * Runs in online mode. Preset categories (stick "1") and categories with at least one child
	 * are refused with a toast; only then does the delete thread start behind a progress dialog.
	 */
	private void confirmDelete(Subject subject) {
		if ("1".equals(subject.getStick())) {
			showShortToast("系统预置类别,不可删除!");
			return;
		}
		if (subjectDao.countChildren(subject.getSubjectId()).intValue() > 0) {
			showShortToast("该收支类别有子类别,不能被删除.您可以先删除它的子类别,再删除它.");
			return;
		}
		DialogUtil.showProgressDialog(context, "类别删除", "正在删除类别!");
		new SubjectUpdateThread(this, subject).start();
	}

	final void notifyChanged() {
		sendBroadcast(new Intent("com.cyvimex.setting.changed"));
	}

	/**
	 * Rebuilds the tree each time the tab is selected.
	 */
	final void showAllTab() {
		tabIndex = 0;
		allTab.setBackgroundResource(R.drawable.ck_tab_left_p);
		usefulTab.setBackgroundResource(R.drawable.ck_tab_right_n);
		expandableListView.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
		refreshList(true);
	}

	/**
	 * Creates listAdapter. tabIndex becomes 1 only here, so reloadList, which deleteSubject calls
	 * only when tabIndex is not 0, always finds an adapter.
	 */
	final void showUsefulTab() {
		tabIndex = 1;
		allTab.setBackgroundResource(R.drawable.ck_tab_left_n);
		usefulTab.setBackgroundResource(R.drawable.ck_tab_right_p);
		subjects = subjectDao.findSubjects(categoryCode, 1);
		listAdapter = new CategoryListAdapter(this, context, subjects);
		listView.setAdapter(listAdapter);
		expandableListView.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}

	@SuppressWarnings("unchecked")
	final void reloadList() {
		subjects = subjectDao.findSubjects(categoryCode, 1);
		listAdapter.setSubjects(subjects);
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns false only for code "9999". A null or any other code posts msgResult with the
	 * message under "text" and returns true.
	 */
	public boolean handleResponse(HttpResponse response) {
		Logger.info("返回结果:", response.getStatus() + ";" + response.getCode() + "==" + response.getMessage());
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			return false;
		} else {
			Message msg = handler.obtainMessage(msgResult);
			Bundle data = msg.getData();
			data.putString("text", response.getMessage());
			msg.setData(data);
			handler.sendMessage(msg);
			return true;
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Group 0 comes from the list view, where the menu position indexes subjects directly.
		if (item.getGroupId() == 0) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			Subject subject = (Subject) subjects.get(info.position);
			// Preset categories (stick "1") can be neither edited nor deleted.
			if (subject != null) {
				if ("1".equals(subject.getStick())) {
					showShortToast("系统类别不可以删除和编辑!");
					return true;
				}
			}
			// Passes the same extras that CategoryAddActivity reads: "category_model" and the
			// serializable "subject".
			if (item.getItemId() == listEditId) {
				Intent intent = new Intent(context, CategoryAddActivity.class);
				intent.putExtra("category_model", categoryModel);
				intent.putExtra("subject", subject);
				openActivity(intent);
			} else if (item.getItemId() == listDeleteId) {
				if (getSession().isOffline()) {
					deleteSubject(subject);
				} else {
					confirmDelete(subject);
				}
			}
		} else {
			ExpandableListView.ExpandableListContextMenuInfo info = (ExpandableListView.ExpandableListContextMenuInfo) item.getMenuInfo();

			int type = ExpandableListView.getPackedPositionType(info.packedPosition);
			if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
				ExpandableListView.getPackedPositionChild(info.packedPosition);
			} else {
				ExpandableListView.getPackedPositionGroup(info.packedPosition);
			}
			
			// Tree rows carry their subject id as a view tag under the key R.id.category_icon,
			// which is set by the tree adapter.
			Integer subjectId = (Integer) info.targetView.getTag(R.id.category_icon);
			Logger.info("robet", "onContextItemSelected subjectId" + subjectId);
			Subject subject = (Subject) subjectDao.findById(subjectId.intValue(), Subject.class);
			
			if (subject != null) {
				if ("1".equals(subject.getStick())) {
					showShortToast("系统类别不可以删除和编辑!");
					return true;
				}
			}
			if (item.getItemId() == expandEditId) {
				Intent intent = new Intent(context, CategoryAddActivity.class);
				intent.putExtra("category_model", categoryModel);
				intent.putExtra("subject", subject);
				openActivity(intent);
			} else if (item.getItemId() == expandDeleteId) {
				if (getSession().isOffline()) {
					deleteSubject(subject);
				} else {
					confirmDelete(subject);
				}
			}
		}
		// Even after handling an item, the superclass result is returned.
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_categorys);
		// The DAO, the database helper and categoryModel must be set before initData, because
		// querySubjects depends on all three.
		subjectDao = new DataManager(context);
		dbHelper = new EntityDao(context).getDbHelper();
		categoryModel = getIntent().getIntExtra("category_model", 11);
		initDelegate();
		initData();
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.cyvimex.category.changed");
		registerReceiver(refreshReceiver, intentFilter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		// The group id records which list opened the menu: 0 for the list view, 1 for the tree.
		if (view.getId() == R.id.listview) {
			menu.add(0, listEditId, 0, "编辑");
			menu.add(0, listDeleteId, 1, "删除");
		} else {
			menu.add(1, expandEditId, 0, "编辑");
			menu.add(1, expandDeleteId, 1, "删除");
		}
		super.onCreateContextMenu(menu, view, menuInfo);
	}

	@Override
	protected void onDestroy() {
		Logger.info("robet", "Categoryss onDestroy() ---");
		cursor = null;
		// Closes the helper whose database backed the tree cursors.
		dbHelper.close();
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
