/*
 * Creates a new income or expense category, or edits an existing one, with an optional parent
 * category and an icon picked from a grid. onCreate reads the intent extras, binds the views, then
 * fills them from the subject being edited, if any. The listener, handler and thread helpers are
 * each given this activity and call back into its package-visible fields and final methods.
 * saveNewSubject writes the result to the local database, broadcasts a change and closes the
 * screen. handleResponse treats a server code of "9999" as success and otherwise posts the
 * server's message to the handler.
 */
package com.cyvimex.activity.other;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.data.DataManager;
import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;
import com.cyvimex.widget.AlertDialogBuilder;
import com.cyvimex.widget.wheel.WheelAdapter;
import com.cyvimex.widget.wheel.WheelView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收入类别设置、支出类别设置－新增收/支类别
 */
public class CategoryAddActivity extends BaseActivity {
	private LinearLayout parentLayout;
	private TextView titleView;
	TextView parentText;
	EditText nameEdit;
	private ImageView saveButton;
	ImageView iconView;
	private GridView iconGrid;
	DataManager subjectDao;
	HttpClient requestHelper;

	/**
	 * Read from the "category_add" extra; when true, saveNewSubject returns the new row id to the
	 * caller under "add_category_id".
	 */
	boolean addMode = false;
	/**
	 * 11 selects income (subject category "3"); any other value selects expense ("4").
	 */
	int categoryModel = 11;
	/**
	 * Index into iconNames; the stored icon name is iconNames[iconIndex], so it must stay within
	 * 0..29.
	 */
	int iconIndex = 0;
	/**
	 * editingSubject null means a new category; parentSubject null means the category is
	 * top-level.
	 */
	Subject editingSubject, parentSubject;
	private CategoryIconAdapter iconAdapter;
	/**
	 * The array order defines the indexes shared by the icon grid, findIconIndex and iconIndex.
	 */
	String[] iconNames = new String[] { "subject_icon1", "subject_icon2", "subject_icon3", "subject_icon4",
			"subject_icon5", "subject_icon6", "subject_icon7", "subject_icon8", "subject_icon9", "subject_icon10",
			"subject_icon11", "subject_icon12", "subject_icon13", "subject_icon14", "subject_icon15",
			"subject_icon16", "subject_icon17", "subject_icon18", "subject_icon19", "subject_icon20",
			"subject_icon21", "subject_icon22", "subject_icon23", "subject_icon24", "subject_icon25",
			"subject_icon26", "subject_icon27", "subject_icon28", "subject_icon29", "subject_icon30" };
	Map requestParams = new HashMap();

	/**
	 * Message codes for CategoryAddHandler; handleResponse posts msgError with the server text.
	 */
	private final int msgError = 9;
	private final int msgAdded = 1;
	private final int msgUpdated = 2;
	private final int msgRefresh = 3;
	String syncUrl;
	Handler handler = new CategoryAddHandler(this);
	private View.OnClickListener clickListener = new CategoryAddClickListener(this);
	private AdapterView.OnItemClickListener itemClickListener = new CategoryAddItemClickListener(this);

	@Override
	public void onDetachedFromWindow() {
		Logger.info("robet", "CategoryAddActivity onDetachedFromWindow()");
		super.onDetachedFromWindow();
	}

	/**
	 * Must run after setContentView. Only the save button gets its listener here; whether the
	 * parent row is clickable is decided in initData.
	 */
	private void initDelegate() {
		saveButton = (ImageView) findViewById(R.id.categoryadd_titlebar_save);
		saveButton.setOnClickListener(clickListener);

		nameEdit = (EditText) findViewById(R.id.categoryadd_name_edit);
		titleView = (TextView) findViewById(R.id.title_tv);
		iconView = (ImageView) findViewById(R.id.categoryadd_icon);

		parentLayout = (LinearLayout) findViewById(R.id.categoryadd_p_category_layout);
		parentText = (TextView) findViewById(R.id.categoryadd_p_category_text);
		iconGrid = (GridView) findViewById(R.id.categoryadd_gridview);
	}

	/**
	 * Shows the progress dialog first, then does the upload on a separate thread so the UI thread
	 * is not blocked.
	 */
	final void startUpdate(Subject subject) {
		DialogUtil.showProgressDialog(context, "类别修改", "正在修改类别!");
		new CategoryUploadThread(this, subject).start();
	}

	private void initData() {
		// Server address read from a string resource and kept for the helper threads.
		syncUrl = getString(R.string.zx);
		requestHelper = new HttpClient();
		subjectDao = new DataManager(context);
		if (categoryModel == 11) {
			titleView.setText("收入类别");
		} else {
			titleView.setText("支出类别");
		}
		if (editingSubject != null) {
			nameEdit.setText(editingSubject.getSubjectName());
			// A subject whose pid equals its own id is top-level, so the parent row is disabled
			// and gets no listener; a top-level category cannot be moved under another here.
			if (editingSubject.getPid().intValue() == editingSubject.getSubjectId().intValue()) {
				// parent
				parentSubject = null;
				parentText.setText("");
				parentLayout.setEnabled(false);
			} else {
				// Expects the parent row to exist; if findById returns null, the next line throws.
				parentSubject = (Subject) subjectDao.findById(editingSubject.getPid().intValue(), Subject.class);
				parentText.setText(parentSubject.getSubjectName());
				parentLayout.setOnClickListener(clickListener);
			}
			// An icon name that is not in iconNames falls back to index 0.
			iconIndex = findIconIndex(editingSubject.getPic());
			iconView.setImageResource(getIconId(editingSubject.getPic()));
		} else {
			parentLayout.setOnClickListener(clickListener);
		}

		iconAdapter = new CategoryIconAdapter(this, context, iconNames);
		iconGrid.setAdapter(iconAdapter);
		iconGrid.setOnItemClickListener(itemClickListener);
	}

	final void sendRefreshBroadcasts() {
		sendBroadcast(new Intent("com.cyvimex.category.changed"));
		sendBroadcast(new Intent("com.cyvimex.setting.changed"));
	}

	/**
	 * Linear search that returns the first matching index. A null or unknown name returns 0, e.g.
	 * "subject_icon5" gives 4 and "x" gives 0.
	 */
	private int findIconIndex(String pic) {
		int index = 0;
		for (int i = 0; i < iconNames.length; i++) {
			if (iconNames[i].equals(pic)) {
				index = i;
				break;
			}
		}
		return index;
	}

	final void startAdd() {
		DialogUtil.showProgressDialog(context, "类别新增", "正在新增类别!");
		new CategoryAddThread(this).start();
	}

	/**
	 * Offers the top-level candidates of the same kind (category "3" for income, "4" for expense)
	 * in a non-cyclic wheel with five visible rows.
	 */
	final void showParentPicker() {
		final WheelView wv = new WheelView(this);
		wv.setCyclic(false);
		wv.setVisibleItems(5);
		List subjects;
		if (categoryModel == 11) {
			subjects = subjectDao.findSubjects("3", 0, 0);
		} else {
			subjects = subjectDao.findSubjects("4", 0, 0);
		}

		// The names array is parallel to subjects, so the wheel's selected index maps straight to
		// the matching Subject passed to CategoryAddWheelListener.
		String[] subjectNames = new String[subjects.size()];
		for (int i = 0; i < subjectNames.length; i++) {
			subjectNames[i] = ((Subject) subjects.get(i)).getSubjectName();
		}
		Logger.info("robet", "CategoryAddAct subjects.length=" + subjectNames.length + ";" + subjects.size());
		WheelAdapter adapter = new WheelAdapter(context, subjectNames);
		wv.setAdapter(adapter);
		AlertDialogBuilder builder = new AlertDialogBuilder(context);
		builder.setPositiveButton(new CategoryAddWheelListener(this, wv, subjectNames, subjects));
		builder.setView(wv);
		builder.create().show();
	}

	/**
	 * A chosen parent gives pid = parent id and rank 1; otherwise pid 0 and rank 0. Sort is one
	 * past the current maximum, e.g. a max sort of 7 gives 8.
	 */
	final Subject createSubject(String subjectName) {
		Subject subject = new Subject();
		subject.setSubjectName(subjectName);
		if (categoryModel == 11) {
			subject.setSubjectCate("3");
		} else {
			subject.setSubjectCate("4");
		}
		if (parentSubject != null) {
			subject.setPid(parentSubject.getSubjectId());
			subject.setRank(1);
		} else {
			subject.setPid(0);
			subject.setRank(0);
		}
		subject.setCreateTime(new Date());
		subject.setPic(iconNames[iconIndex]);
		subject.setVer(0);
		subject.setSort(subjectDao.getMaxSort().intValue() + 1);
		return subject;
	}

	/**
	 * The subject is built even when editing, but only the insert branch uses it. When editing,
	 * newId stays 0.
	 */
	final void saveNewSubject(String subjectName) {
		Subject subject = createSubject(subjectName);
		int newId = 0;
		if (editingSubject == null) {
			newId = subjectDao.insertSubject(subject);
		} else {
			updateSubject(subjectName);
		}
		sendBroadcast(new Intent("com.cyvimex.category.changed"));
		if (addMode) {
			Intent intent = new Intent();
			intent.putExtra("add_category_id", newId);
			// The id is returned under the result code RESULT_CANCELED, and is 0 after an edit.
			setResult(RESULT_CANCELED, intent);
		}
		showShortToast("保存成功!");
		finish();
	}

	/**
	 * Keeps the existing pid when no parent was picked. Rank and sort are left unchanged.
	 */
	private void updateSubject(String subjectName) {
		Logger.info("robet", "CategoryAddActivity updateSubject" + iconIndex);
		editingSubject.setSubjectName(subjectName);
		if (parentSubject != null) {
			editingSubject.setPid(parentSubject.getSubjectId());
		}
		editingSubject.setPic(iconNames[iconIndex]);
		subjectDao.update(editingSubject);
	}

	/**
	 * Returns false only for code "9999", with nothing posted. A null or any other code posts
	 * msgError with the message under "text" and returns true.
	 */
	public boolean handleResponse(HttpResponse response) {
		Logger.info("返回结果:", response.getStatus() + ";" + response.getCode() + "==" + response.getMessage());
		if (response.getCode() != null && "9999".equals(response.getCode())) {
			return false;
		} else {
			Message msg = handler.obtainMessage(msgError);
			Bundle data = msg.getData();
			data.putString("text", response.getMessage());
			msg.setData(data);
			handler.sendMessage(msg);
			return true;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category_add);
		// Without extras the defaults stand: income, no subject being edited, addMode false.
		if (getIntent().getExtras() != null) {
			categoryModel = getIntent().getIntExtra("category_model", 11);
			editingSubject = (Subject) getIntent().getSerializableExtra("subject");
			addMode = getIntent().getBooleanExtra("category_add", false);
		}
		// Views must be bound before initData fills them.
		initDelegate();
		initData();
	}
}
