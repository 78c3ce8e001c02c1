/*
 * Drives the home screen, which shows the user's portrait and name, the current month's income and
 * expense totals, the unread message count and a horizontally paged grid of favourite types.
 * onCreate binds the views first. loadUserInfo then reads the user from the session, builds the
 * grid pages and starts the news sync thread once per session, and checkVersionUpdate reads the
 * installed version code and starts a version thread. The portrait can be replaced by a camera
 * shot or a gallery pick, and both return through onActivityResult, which stores the new path on
 * the user. A receiver for com.cyvimex.main.changed is registered in onCreate and removed in
 * onDestroy, and onResume refreshes the totals and counts each time the screen returns.
 */
package com.cyvimex.activity.main;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.common.base.DismissDialogListener;
import com.cyvimex.common.base.ExitAppListener;
import com.cyvimex.common.base.PathActivity;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.StorageUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.User;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;
import com.cyvimex.widget.ScrollLayout;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends PathActivity {
	
	/**
	 * Two separate DataManager instances: dataManager serves totals, favourites and user updates,
	 * while messageManager is used only for the unread count in onResume.
	 */
	DataManager dataManager = new DataManager(this);
	private DataManager messageManager = new DataManager(this);

	private ImageView portraitImage;
	private GridView pageGrid;
	ScrollLayout scrollLayout;
	private LinearLayout pageLayout;
	private LinearLayout bookLayout;
	ProgressDialog progressDialog;
	private Button flowButton, accountButton, reportButton, budgetButton;
	private TextView usernameView, msgCountView;
	private TextView monthTextView ,weekTextView,bookTextView;
	
	
	private File pictureFile;

    int zeroIndex = 0;
    int noIndex = -1;
	private final int firstValue = 0;
	private final int secondValue = 1;
    
	HttpClient httpClient = new HttpClient();
    Map requestParams = new HashMap();
    
    private boolean busy = false;

    /**
     * Number of grid pages, computed by buildPages and read by updatePageIndicator to draw one dot
     * per page.
     */
    private int pageCount;
	private User currentUser;
    String serverUrl;
    
	private String picPath;

	private File photoFile;
	/**
	 * Shared by takePhoto, which points it at the camera's output file, by onActivityResult, which
	 * reads it back for request code 0, and by the saved instance state.
	 */
	private Uri photoUri;
	/**
	 * Portrait currently shown; it is recycled before being replaced in handleSelectedImage and
	 * again in onDestroy.
	 */
	private Bitmap portraitBitmap;
	/**
	 * Favourite types loaded by loadFavoriteTypes; each page adapter receives this list together
	 * with its own page index.
	 */
	List favoriteTypes = new ArrayList();
	/**
	 * Installed version code, set by checkVersionUpdate and compared in handleVersionMessage; it
	 * stays null if the package lookup throws.
	 */
	private Integer versionCode;

	
    private BroadcastReceiver changeReceiver = new MainChangeReceiver(this);

	/* ---Handler---- */
	Handler handler = new MainMessageHandler(this);
	
	public AdapterView.OnItemClickListener itemClickListener = new PageItemClickListener(this);
	
	private View.OnLongClickListener longClickListener = new PageItemLongClickListener(this);

	private View.OnClickListener clickListener = new MainClickListener(this);
	
	/**
	 * Decodes the image behind the URI in two passes: the first reads only its dimensions, and the
	 * second decodes with a sample size chosen so that neither side, divided by it, exceeds
	 * requiredSize. An IOException is logged and null is returned, and the finally block closes
	 * the second stream.
	 */
	private Bitmap decodeSampledBitmap(Uri selectedImage, int requiredSize) {

		Bitmap b = null;
		InputStream is = null;

		try {

			is = getContentResolver().openInputStream(selectedImage);

			BitmapFactory.Options preview_opts = new BitmapFactory.Options();
			preview_opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, preview_opts);
			// The bounds pass consumes the stream, so it is closed here and reopened for the real
			// decode.
			is.close();

			// halve the sample size until both sides fit into the required size
			int scale = 1;
			// Example with requiredSize 200 and a 1600 x 1200 image: scale goes 1, 2, 4, 8 and
			// stops at 8, because 1600 / 8 = 200 and 1200 / 8 = 150 are no longer above 200.
			while (preview_opts.outWidth / scale > requiredSize || preview_opts.outHeight / scale > requiredSize) {
				scale *= 2;
			}

			preview_opts.inJustDecodeBounds = false;
			// Doubling keeps scale a power of two, the form BitmapFactory uses for inSampleSize.
			preview_opts.inSampleSize = scale;

			is = getContentResolver().openInputStream(selectedImage);
			b = BitmapFactory.decodeStream(is, null, preview_opts);

			return b;

		} catch (IOException e) {
			Logger.error("tracer", e.toString());

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					Logger.error("tracer", e.toString());
				}
			}
		}
		return b;
	}
	
    /**
     * Rebuilds the dots below the grid with one ImageView per page, ids 0 to pageCount - 1, and
     * gives the pressed drawable to the dot whose id equals currentIndex. With pageCount 3 and
     * currentIndex 1, the dots read normal, pressed, normal.
     */
    void updatePageIndicator(int currentIndex){
    	pageLayout.removeAllViews();
		for (int i = 0; i < pageCount; i++) {
			ImageView iamgeView = new ImageView(context);
			iamgeView.setBackgroundResource(R.drawable.ck_state_dot_n);
			iamgeView.setId(i);
			if(iamgeView.getId() == currentIndex) {
    			iamgeView.setBackgroundResource(R.drawable.ck_state_dot_p);
    		}
			pageLayout.addView(iamgeView);
		}
    }

	/**
	 * Reads a Message whose Bundle holds a serializable map under versionMap, with versionCode
	 * stored as a string. A dialog appears only when that number is greater than the installed
	 * versionCode; compulsory equal to "1" picks showDialog and any other value picks
	 * showConfirmDialog, both handing the map to UpdateDialogListener. Example: installed 5 with
	 * map versionCode "6" shows a dialog, while "5" only logs.
	 */
	void handleVersionMessage(Message msg) {
		Bundle b = msg.getData();
		Map versionMap = (Map) b.getSerializable("versionMap");
		if(versionMap!=null && versionMap.get("versionCode")!=null 
				&& versionCode < Integer.valueOf((String)versionMap.get("versionCode"))){
			if("1".equals(versionMap.get("compulsory"))){
				DialogUtil.showDialog(context, getString(R.string.alert_version_title),
						"发现新版本("+(String)versionMap.get("versionNo")+")\n"+(String)versionMap.get("content"),
						new UpdateDialogListener(this,versionMap));
			}else{
				DialogUtil.showConfirmDialog(context, getString(R.string.alert_version_title),
						"发现新版本("+(String)versionMap.get("versionNo")+")\n"+(String)versionMap.get("content"),
						new UpdateDialogListener(this,versionMap));
			}
		}else{
			Logger.debug("tracer","mainActvity no need to update version!");
		}
	}

	/**
	 * Resolves a content URI to a file path by querying the media store's DATA column and reading
	 * the first row; managedQuery ties the cursor to this activity's lifecycle.
	 */
	private String getImagePath(Uri uri) {
		Cursor cursor = managedQuery(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();

		return cursor.getString(column_index);
	}
	
	/**
	 * Applies a chosen picture. Content URIs go through getImagePath and other schemes use the URI
	 * path directly, and the returned path is what onActivityResult stores on the user. The
	 * previous portrait is recycled before the new one is decoded with a 200-pixel bound and
	 * shown.
	 */
	private String handleSelectedImage(Uri data) {
		 busy = true; 
		 pictureFile = null;
		 photoUri = data;
		 String filePath;
		 if(data.getScheme().equals("content")){
				filePath = getImagePath(photoUri);
			} else {
				filePath = photoUri.getPath();
			}
		 pictureFile = new File(filePath);
		if (portraitBitmap != null)
			portraitBitmap.recycle();

		portraitBitmap = decodeSampledBitmap(photoUri,200);
		portraitImage.setImageBitmap(portraitBitmap);

		if (pictureFile == null) {
			Logger.error("tracer", "Could not locate picture file. Sorry!");
		}

		return filePath;
	}

	
	/**
	 * Must run after bindViews, since it writes to portraitImage and builds pages into
	 * scrollLayout and pageLayout. If the stored picture path cannot be decoded, the image view
	 * keeps its layout default.
	 */
	private void loadUserInfo(){
		currentUser = getSession().getUser();
		picPath = currentUser.getPic();
		portraitBitmap = BitmapFactory.decodeFile(picPath);
		// 加载头像
		if( portraitBitmap != null){
			portraitImage.setImageBitmap(portraitBitmap);
			}
		
		// 加载常用的功能
		loadFavoriteTypes();
		buildPages();
		updatePageIndicator(0);

		serverUrl = getString(R.string.as);

		// 检查通知
		startNewsThread();

	
	}
	
	/**
	 * Updates the badge from dataManager's unread count, the same figure onResume reads through
	 * messageManager.
	 */
	final void refreshMsgCount() {
		Integer msgCount = dataManager.getUnreadCount();
		msgCountView.setText("" + msgCount);
	}
	/**
	 * The started flag lives in the session rather than in the activity, so recreating this screen
	 * does not launch a second MainNewsSyncThread while the flag is set.
	 */
	private void startNewsThread() {
		if (!getSession().isNewsThreadStarted()) {
			Logger.debug("tracer","NewsThread start");
			new MainNewsSyncThread(this).start();
			getSession().setNewsThreadStarted(true);
		}
	}
    /**
     * Looks up each view and attaches listeners; the portrait, name, book area, message count and
     * the four buttons all share the one clickListener.
     */
    private void bindViews(){
    	portraitImage = (ImageView) findViewById(R.id.main_portrait_image);
    	portraitImage.setOnClickListener(clickListener);
    	
    	usernameView = (TextView) findViewById(R.id.main_username);
    	usernameView.setOnClickListener(clickListener);
    	monthTextView = (TextView) findViewById(R.id.main_month_text);
    	weekTextView = (TextView) findViewById(R.id.main_week_text);
		bookTextView = (TextView) findViewById(R.id.main_book_text);

    	pageLayout = (LinearLayout) findViewById(R.id.main_page_layout);
		// 初始化布局管理器
		scrollLayout = (ScrollLayout) findViewById(R.id.main_scroll_layout);
		// 设置滚动的监听器
		scrollLayout.setPageChangeListener(new PageScrollListener(this));
		
		bookLayout = (LinearLayout) findViewById(R.id.main_book_layout);
		bookLayout.setOnClickListener(clickListener);
		
		// 消息数目
		msgCountView = (TextView)findViewById(R.id.main_msg_count);
		msgCountView.setOnClickListener(clickListener);
		
		flowButton = (Button) findViewById(R.id.main_flow_btn);
		accountButton = (Button) findViewById(R.id.main_account_btn);
		reportButton = (Button) findViewById(R.id.main_report_btn);
		budgetButton = (Button) findViewById(R.id.main_budget_btn);
		
		flowButton.setOnClickListener(clickListener);
		accountButton.setOnClickListener(clickListener);
		reportButton.setOnClickListener(clickListener);
		budgetButton.setOnClickListener(clickListener);
    }
    
    /**
     * Re-reads favourites, rebuilds all pages and returns the indicator to the first page,
     * repeating the middle of loadUserInfo without touching the portrait or the news thread.
     */
    final void refreshPages(){
    	loadFavoriteTypes();
		buildPages();
		updatePageIndicator(0);
    }
    
    /**
     * Replaces favoriteTypes with the types whose favourite flag is "1". The pageCount in the log
     * line is still the value from the previous buildPages, since it is recomputed only
     * afterwards.
     */
    private void loadFavoriteTypes(){
		favoriteTypes.clear();
	
		favoriteTypes = dataManager.findByFavorite("1");

		Logger.debug("tracer","initInfo() lstDate.size()=" + favoriteTypes.size()+ ";PageCount="+pageCount);

    }
   
    /**
     * Must follow loadFavoriteTypes, because the page count is derived from the list size.
     */
    private void buildPages(){

		// eight items per page, one slot reserved beyond the list
		pageCount = (int) Math.ceil((favoriteTypes.size() + 1) / 8f);
		// Examples: 0 favourites give ceil(1 / 8) = 1 page, 7 give ceil(8 / 8) = 1 page and 8 give
		// ceil(9 / 8) = 2 pages. pageGrid is null only before the first build, so old pages are
		// cleared on every later rebuild.
		if (pageGrid != null) {
			scrollLayout.removeAllViews();
		}
		for (int j = 0; j < pageCount; j++) {
			pageGrid = new GridView(context);
			// Page j gets id j + 100, and its adapter receives the whole list plus the index j.
			pageGrid.setId(j+100);
			pageGrid.setAdapter(new PageGridAdapter(this, context, favoriteTypes, j));
			pageGrid.setNumColumns(4);// 设置列数量=4
			pageGrid.setHorizontalSpacing(1);
			pageGrid.setVerticalSpacing(1);
			// Each page is full width and 140 dp tall, converted to pixels by dpToPx.
			pageGrid.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(140.0F)));

			pageGrid.setOnItemClickListener(itemClickListener);

			scrollLayout.addView(pageGrid);
		}
		
    }

	/**
	 * The installed version code is read before the version thread starts, so the value is already
	 * in place for handleVersionMessage to compare against.
	 */
	private void checkVersionUpdate() {
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("tracer","checkVersionUpdate() current VersionCode:"+versionCode);
		new MainVersionThread(this).start();
	}
	
	/**
	 * Formats an amount with the symbol of the current book's currency, looked up in the session's
	 * currency map by the book's currency id.
	 */
	public String formatMoney(String amount){

    	SessionManager appSession = SessionManager.getInstance(this);
		Book currentBook = appSession.getBook();
		Currency currentCurrency = (Currency) appSession.getCurrencies().get(currentBook.getCurrencyId());
		return AmountFormatter.format(amount, currentCurrency.getSymbol());
	}

	/**
	 * Offers the portrait sources listed in R.array.portrait_select; the choice is handled by
	 * PortraitSourceListener.
	 */
	protected void showPortraitDialog() {
		// init dialog
		DialogBuilder dialog = new DialogBuilder(context);

		dialog.setTitle("选择照片").setItems(R.array.portrait_select, new PortraitSourceListener(this));
		dialog.create().show();
	}
	
	/**
	 * Starts the camera with request code 0 and asks it to write to a new file in the app storage
	 * directory. The camera is given only the output URI, so photoUri is kept in this field and
	 * read back in onActivityResult. Any exception is logged and no camera starts.
	 */
	protected void takePhoto() {
		try {

			String fileName = buildPhotoFileName(new Date());
			Logger.debug("tracer","Photo filename=" + fileName);
			photoFile = new File(StorageUtil.getAppStorageDir(), fileName);
			photoUri = Uri.fromFile(photoFile);

			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT , photoUri);
			startActivityForResult(intent, 0);
		} catch (Exception e) {
			Logger.error("tracer",e.getMessage());
		}
	}
	
	/**
	 * Names the photo after the given time at one-second resolution as yyyyMMddHHmmss plus .jpg,
	 * so two shots within the same second get the same name.
	 */
	private String buildPhotoFileName(Date date) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		return sdf.format(date) + ".jpg";
	}
	
	/**
	 * Opens a picker for any image type with request code 1; the chosen URI comes back as the
	 * result Intent's data.
	 */
	protected void pickImage() {
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.setType("image/*");

		startActivityForResult(i, 1);
	}
	
	/**
	 * Asks the system to open the named file from the root of external storage as an APK package,
	 * with the new-task flag set on the intent.
	 */
	public void installApk(String fileName){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)),
		                      "application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Code 1 is the gallery pick and takes its URI from the result, while code 0 is the camera
		// and reuses the stored photoUri. Either way the resolved path is saved as the user's
		// picture and written through dataManager, whose database is closed right after. Cancelled
		// results and other codes only reach super.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			photoUri = data.getData();
			
			picPath = handleSelectedImage(photoUri);
			currentUser.setPic(picPath);
			dataManager.update(currentUser);
			dataManager.closeDb();

		} else if (requestCode == 0 && resultCode == RESULT_OK) {
			picPath = handleSelectedImage(photoUri);
			currentUser.setPic(picPath);
			dataManager.update(currentUser);
			dataManager.closeDb();
		}

		super.onActivityResult(requestCode, resultCode, data);

	}
	
	/* ---use to show MENU---- */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int position = info.position;

		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mains);
		// photoUri is restored before anything else, so a camera result that arrives after the
		// activity was recreated still finds its file.
		if (savedInstanceState != null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
		
		// bindViews must precede loadUserInfo, which fills the views it looks up.
		bindViews();
		
		// 加载头像和常用的功能
		loadUserInfo();
		
		checkVersionUpdate();
		
		// Registered here and unregistered in onDestroy, so each create is paired with exactly one
		// removal.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.cyvimex.main.changed");
		registerReceiver(changeReceiver, myIntentFilter);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the camera's picture is read from photoUri when the screen comes back
		outState.putParcelable("photoUri", photoUri);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids 0 and 1 are the edit and delete entries.
		menu.add(0, 0, 0, "编辑");
		menu.add(0, 1, 1, "删除");

	}

	@Override
	protected void onDestroy()
	{
		// The receiver is removed first, then the portrait bitmap is recycled and cleared.
		unregisterReceiver(changeReceiver);
		if (portraitBitmap != null) {
			portraitBitmap.recycle();
			portraitBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{	
		
		// Back goes to the superclass first. Only when the superclass reports the key as unhandled
		// does this show the exit confirmation, with DismissDialogListener on the negative button
		// and ExitAppListener on the positive one, and consume the key. Other keys return false
		// without reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			boolean result = super.onKeyDown(keyCode, event);
			Log.d("tracer","MainActivity onKeyDown result="+result);
			if(!result){
				DialogBuilder builder = new DialogBuilder(this.context);
				
				builder.setTitle("温馨提示")
					.setMessage("亲,你确定要退出么?")
					.setNegativeButton("取消",new DismissDialogListener(this))
					.setPositiveButton("确定",new ExitAppListener(this));
				builder.create().show();

				return true;
			}else{
				return result;
			}
		}

		return false;
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		Logger.debug("tracer", "MainActivity onResume");
		// init statistics info
		Double incomeMoney = dataManager.getIncomeTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd());
		Double outMoney = dataManager.getExpenseTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd());
		
		incomeMoney = Math.abs(incomeMoney);
		outMoney = Math.abs(outMoney);
		
		// weekTextView receives the expense total and monthTextView the income total.
		this.weekTextView.setText(formatMoney(outMoney.toString()));
		this.monthTextView.setText(formatMoney(incomeMoney.toString()));

		User u = getCurrentUser();
		// A null or empty nickname falls back to the username.
		String userLabel = (u.getNickname()==null || u.getNickname().length()==0)?
				u.getUsername():u.getNickname();
		usernameView.setText(userLabel);
		bookTextView.setText(getBook().getBookName());
		
		// 消息数目
		String count = messageManager.getUnreadCount()+"";
		msgCountView.setText(count);

	}
	
	@Override
	protected void onStart() {
		
		Log.d("tracer","MainActivity onStart");
		super.onStart();
	}

	@Override
	protected void onStop() {
		
		super.onStop();
	}

}
