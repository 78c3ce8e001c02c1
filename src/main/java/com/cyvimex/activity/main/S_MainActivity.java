/*
 * Drives a reduced home screen with the user's name, the current month's income and expense
 * totals, the unread message count and clickable income and expense entries, all four of which
 * share one SMainClickListener. onCreate looks up the views, starts the news sync thread once per
 * session, then reads the installed version code before starting SMainVersionThread.
 * handleVersionMessage decides whether to offer an update. onResume recomputes the totals, name
 * and count each time the screen returns, and the class keeps no portrait, page grid or broadcast
 * receiver.
 */
package com.cyvimex.activity.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.cyvimex.common.base.PathActivity;
import com.cyvimex.common.support.SessionManager;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.User;
import com.cyvimex.simple.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class S_MainActivity extends PathActivity {
	
	/**
	 * dataManager serves totals and refreshMsgCount, while messageManager is read only for the
	 * unread count in onResume.
	 */
	DataManager dataManager = new DataManager(this);
	private DataManager messageManager = new DataManager(this);

	private TextView monthTextView ,weekTextView;
	private TextView usernameView, msgCountView;
	private TextView incomeTextView ,expenseTextView;

	
	ProgressDialog progressDialog;

    private final int zeroIndex = 0;
	private final int oneIndex = 1;
    
	HttpClient httpClient = new HttpClient();
    Map requestParams = new HashMap();
    
	/**
	 * Installed version code, set by checkVersionUpdate and compared in handleVersionMessage; it
	 * stays null if the package lookup throws.
	 */
	private Integer versionCode;
    String serverUrl;

	/* ---Handler---- */
	Handler handler = new SMainHandler(this);

	private View.OnClickListener clickListener = new SMainClickListener(this);
	
	private void initDelegate(){
		
		usernameView = (TextView) findViewById(R.id.main_username);
    	usernameView.setOnClickListener(clickListener);
    	
    	msgCountView = (TextView)findViewById(R.id.main_msg_count);
		msgCountView.setOnClickListener(clickListener);
    	
    	monthTextView = (TextView) findViewById(R.id.main_month_text);
    	weekTextView = (TextView) findViewById(R.id.main_week_text);
		
		incomeTextView = (TextView) findViewById(R.id.main_income_text);
		expenseTextView = (TextView) findViewById(R.id.main_expense_text);
		
		incomeTextView .setOnClickListener(clickListener);
		expenseTextView .setOnClickListener(clickListener);
		
	}
	
	/**
	 * Offers an update only when the map's versionCode string, parsed as a number, is greater than
	 * the installed versionCode. Compulsory equal to "1" shows a plain dialog wired to
	 * SimpleCompulsoryUpdateListener, and any other value shows a confirm dialog with
	 * SimpleOptionalUpdateListener. Example: installed 5 with "6" prompts, while "5" only logs.
	 */
	void handleVersionMessage(Message msg) {
		Bundle b = msg.getData();
		Map versionMap = (Map) b.getSerializable("versionMap");
		if(versionMap!=null && versionMap.get("versionCode")!=null 
				&& versionCode < Integer.valueOf((String)versionMap.get("versionCode"))){
			if("1".equals(versionMap.get("compulsory"))){
				DialogUtil.showDialog(context, getString(R.string.alert_version_title),
						"发现新版本("+(String)versionMap.get("versionNo")+")\n"+(String)versionMap.get("content"),
						new SimpleCompulsoryUpdateListener(this,versionMap));
			}else{
				DialogUtil.showConfirmDialog(context, getString(R.string.alert_version_title),
						"发现新版本("+(String)versionMap.get("versionNo")+")\n"+(String)versionMap.get("content"),
						new SimpleOptionalUpdateListener(this,versionMap));
			}
		}else{
			Logger.debug("tracer","mainActvity no need to update version!");
		}
	}

	
	/**
	 * Must follow initDelegate, since the news thread it starts belongs to a screen whose views
	 * are already bound.
	 */
	private void initData(){
		
	
		serverUrl = getString(R.string.as);

		// 检查通知
		startNewsThread();

	}
	
	/**
	 * The flag is kept in the session, so a recreated screen does not start a second
	 * SMainNewsSyncThread while it is set.
	 */
	private void startNewsThread() {
		if (!getSession().isNewsThreadStarted()) {
			Logger.debug("tracer","NewsThread start");
			new SMainNewsSyncThread(this).start();
			getSession().setNewsThreadStarted(true);
		}
	}

	
	final void refreshMsgCount() {

		// 消息数目
		Integer msgCount = dataManager.getUnreadCount();
		msgCountView.setText("" + msgCount);
	}

	/**
	 * The version code is assigned before the thread starts, so handleVersionMessage compares
	 * against the installed value.
	 */
	private void checkVersionUpdate() {
		try {
			versionCode = this.getPackageManager().getPackageInfo(this.getPackageName(),0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.debug("tracer","checkVersionUpdate() current VersionCode:"+versionCode);
		new SMainVersionThread(this).start();
	}
	
	/**
	 * Formats an amount with the symbol of the current book's currency, found in the session's
	 * currency map by the book's currency id.
	 */
	public String formatMoney(String amount){

    	SessionManager appSession = SessionManager.getInstance(this);
		Book currentBook = appSession.getBook();
		Currency currentCurrency = (Currency) appSession.getCurrencies().get(currentBook.getCurrencyId());
		return AmountFormatter.format(amount, currentCurrency.getSymbol());
	}
	
	/**
	 * Asks the system to open the named file from the root of external storage as an APK package,
	 * in a new task.
	 */
	public void installApk(String fileName){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName)),
		                      "application/vnd.android.package-archive");
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.s_mains);
		
		initDelegate();
		
		initData();
		
		checkVersionUpdate();

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		
		Logger.debug("tracer", "MainActivity onResume");
		// 设置数据
		Double incomeMoney = dataManager.getIncomeTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd());
		Double outMoney = dataManager.getExpenseTotal(DateUtil.getMonthStart(), DateUtil.getMonthEnd());
		
		incomeMoney = Math.abs(incomeMoney);
		outMoney = Math.abs(outMoney);
		
		// weekTextView shows the expense total and monthTextView the income total.
		weekTextView.setText(formatMoney(outMoney.toString()));
		monthTextView.setText(formatMoney(incomeMoney.toString()));

		User u = getCurrentUser();
		// A null or empty nickname falls back to the username.
		String userLabel = (u.getNickname()==null || u.getNickname().length()==0)?
				u.getUsername():u.getNickname();
		usernameView.setText(userLabel);
		
		// 消息数目
		String count = messageManager.getUnreadCount()+"";
		msgCountView.setText(count);

	}
    
}
