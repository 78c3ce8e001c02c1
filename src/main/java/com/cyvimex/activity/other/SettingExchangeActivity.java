/*
 * Lists stored exchange rates and lets the user add, edit or delete them through one slide-in form
 * and a two-item context menu. The add and edit forms share the dateText, currencyText, rateEdit
 * and currencyId fields, which checkForm, readEditForm and createExchange read back. When the
 * session is offline, changes go straight to dataStore and the list is reloaded. Otherwise a
 * progress dialog opens and a worker thread starts, and handleResponse turns a failed server reply
 * into a message for messageHandler.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Currency;
import com.cyvimex.domain.Exchange;
import com.cyvimex.simple.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 汇率管理界面
 */
public class SettingExchangeActivity extends BaseActivity {

	private ExchangeListAdapter exchangeAdapter;
	private ListView exchangeList;
	private Animation slideUpIn;
	private Animation slideDownOut;
	/**
	 * Tracks whether a form is on screen; the add button uses it to toggle between showAddForm and
	 * hideForm.
	 */
	private boolean addFormShown = false;
	private ImageView addButton;
	private LinearLayout addLayout;
	private View addView;
	DataManager dataStore;
	/**
	 * The same list object is given to the adapter, so context-menu positions index straight into
	 * it.
	 */
	private List exchanges;
	HttpClient requestHelper;
	String syncUrl;
	Integer currencyId;
	Map requestParams=new HashMap();
	TextView dateText;
	TextView currencyText;
	EditText rateEdit;
	/**
	 * The message what-code that handleResponse uses to pass a failure text to messageHandler.
	 */
	private final int textMessageWhat=9;
	private final int stepOneId=1;
	private final int stepTwoId=2;
	private final int stepThreeId=3;
	
	Handler messageHandler=new ExchangeMessageHandler(this);
	
	private View.OnClickListener addClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(addFormShown){
				hideForm();
			}else{
				showAddForm();
			}
		}
	};
	/**
	 * Must run before initList, which attaches the adapter to the exchangeList found here.
	 * Registering the activity as the context-menu listener routes long presses to
	 * onCreateContextMenu.
	 */
	private void initDelegate() {
		addButton=(ImageView)findViewById(R.id.exchange_add_btn);
		addButton.setOnClickListener(addClickListener);
		exchangeList=(ListView)findViewById(android.R.id.list);
		exchangeList.setOnCreateContextMenuListener(this);
		addLayout=(LinearLayout)findViewById(R.id.exchange_add_layout);
	}
	/** 加载动画 **/
	private void loadAnimations(Context context) {
		slideUpIn=AnimationUtils.loadAnimation(context,R.anim.slide_up_in);
		slideDownOut=AnimationUtils.loadAnimation(context, R.anim.slide_down_out);
	}
	/** 显示编辑表单 **/
	private void showEditForm(final Exchange exchange) {
		// Only one form lives in addLayout at a time. With a non-null root, inflate attaches the
		// layout and returns that root, so addView is addLayout itself and the animations act on
		// the whole container.
		addLayout.removeAllViews();
		addView=LayoutInflater.from(context).inflate(R.layout.exchange_add, addLayout);
		dateText=(TextView)addView.findViewById(R.id.exchangeadd_date_text);
		currencyText=(TextView)addView.findViewById(R.id.exchangeadd_currency_text);
		rateEdit=(EditText)addView.findViewById(R.id.exchangeadd_rate_edit);
		//日期控件初始化
		dateText.setOnClickListener(new EditDateClickListener(this));
		//货币选择初始化
		currencyText.setOnClickListener(new CurrencyClickListener(this));
		//回显其他信息
		dateText.setText(DateUtil.format(exchange.getUpdateTime(), "yyyy-MM-dd"));
		rateEdit.setText(exchange.getRate()+"");
		// Puts the cursor after the rate text; e.g. a rate of 6.5 shows "6.5" and the cursor goes
		// to index 3.
		rateEdit.setSelection(String.valueOf(exchange.getRate()).length());
		rateEdit.requestFocus();
		//币种信息
		currencyId=exchange.getCurrencyId();
		// currencyId, just seeded from the edited record, lets checkForm pass without the user
		// picking a currency again.
		Currency currency=(Currency)dataStore.findById(currencyId, Currency.class);
		currencyText.setText(currency.getCurrencyName()+"("+currency.getCode()+")");
		//按钮加载
		Button okButton=(Button)addView.findViewById(R.id.exchangeadd_ok_btn);
		Button cancelButton=(Button)addView.findViewById(R.id.exchangeadd_cancel_btn);
		//绑定按钮事件
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkForm()){
					return;
				}
				// Offline sessions update the local row at once; otherwise the change goes to the
				// server through UpdateExchangeThread.
				if(getSession().isOffline()){
					saveEdit(exchange);
				}else{
					updateRemote(exchange);
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideForm();
			}
		});
		addView.startAnimation(slideUpIn);
		addView.setVisibility(View.VISIBLE);
		addFormShown=true;
	}
	/** 初始化列表 **/
	private void initList() {
		// Sets up the HTTP client, server URL and DataManager that the remote and local paths use,
		// then binds the loaded exchanges. The empty view appears when the list has no rows.
		syncUrl= getString(R.string.zx);
		requestHelper=new HttpClient();
		dataStore=new DataManager(context);
		exchanges=dataStore.getExchanges();
		exchangeAdapter=new ExchangeListAdapter(this, this, exchanges);
		exchangeList.setEmptyView(findViewById(R.id.exchange_empty));
		exchangeList.setAdapter(exchangeAdapter);
	}
	/** 保存编辑表单 **/
	final void readEditForm(Exchange exchange) {
		// The text is trimmed, then parsed; the OK buttons check it first (checkForm).
		exchange.setRate(Double.parseDouble(rateEdit.getText().toString().trim()));
		exchange.setUpdateTime(DateUtil.parse(dateText.getText().toString(), "yyyy-MM-dd"));
		exchange.setCurrencyId(currencyId);
		// Each edit bumps the version, e.g. ver 2 becomes 3, while createExchange starts new
		// records at 0.
		exchange.setVer(exchange.getVer()+1);//每次修改将汇率的版本号+1
	}
	private void saveEdit(Exchange exchange) {
		readEditForm(exchange);
		dataStore.update(exchange);
		reloadExchanges();
		hideForm();
	}
	/** 远程修改汇率 **/
	final void updateRemote(final Exchange exchange){
		DialogUtil.showProgressDialog(context,"汇率新增","正在修改汇率!");
		new UpdateExchangeThread(this, exchange).start();
	}
	/**
	 * Reloads from dataStore and gives the new list to both the field and the adapter, keeping
	 * context-menu positions aligned with the rows shown.
	 */
	final void reloadExchanges() {
		exchanges=dataStore.getExchanges();
		exchangeAdapter.setExchanges(exchanges);
		exchangeAdapter.notifyDataSetChanged();
	}
	/** 显示添加表单 **/
	final void showAddForm() {
		addLayout.removeAllViews();
		addView=LayoutInflater.from(context).inflate(R.layout.exchange_add, addLayout);
		dateText=(TextView)addView.findViewById(R.id.exchangeadd_date_text);
		currencyText=(TextView)addView.findViewById(R.id.exchangeadd_currency_text);
		Date now=new Date();
		dateText.setText(DateUtil.format(now,"yyyy-MM-dd"));
		// Cleared so that a currency from an earlier edit form is not carried into a new record;
		// checkForm then requires a fresh choice.
		currencyId=null;
		//日期控件初始化
		dateText.setOnClickListener(new EditDateClickListener(this));
		//币种选择
		currencyText.setOnClickListener(new CurrencyClickListener(this));
		rateEdit=(EditText)addView.findViewById(R.id.exchangeadd_rate_edit);
		Button okButton=(Button)addView.findViewById(R.id.exchangeadd_ok_btn);
		Button cancelButton=(Button)addView.findViewById(R.id.exchangeadd_cancel_btn);
		//绑定按钮事件
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!checkForm()){
					return;
				}
				if(getSession().isOffline()){
					saveNewExchange();
				}else{	
					addRemote();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hideForm();
			}
		});
		addView.startAnimation(slideUpIn);
		addView.setVisibility(View.VISIBLE);
		addFormShown=true;
	}
	/** 删除汇率 **/
	private void deleteExchange(Exchange exchange){
		dataStore.delete(exchange);
		reloadExchanges();
	}
	/** 隐藏表单 **/
	final void hideForm() {
		// Assumes a form was inflated earlier; the add button only calls this while addFormShown
		// is true.
		addView.startAnimation(slideDownOut);
		addView.setVisibility(View.INVISIBLE);
		addFormShown=false;
	}
	/** 保存新汇率 **/
	final Exchange createExchange() {
		Exchange exchange=new Exchange();
		exchange.setBookId(getBookId());
		exchange.setTenantId(getTenantId());
		// Parses without a try because both OK buttons run checkForm first, which rejects a rate
		// that does not parse.
		exchange.setRate(Double.parseDouble(rateEdit.getText().toString().trim()));
		exchange.setUpdateTime(DateUtil.parse(dateText.getText().toString(), "yyyy-MM-dd"));
		exchange.setCurrencyId(currencyId);
		exchange.setVer(0);//版本号初始化
		return exchange;
	}
	/** 汇率不是数字或未选币种时提示, 返回false **/
	final boolean checkForm() {
		// The rate is checked first, so a form with neither a valid rate nor a currency reports
		// only the rate. For example, "abc" throws NumberFormatException and the method returns
		// false.
		try {
			Double.parseDouble(rateEdit.getText().toString().trim());
		} catch (NumberFormatException e) {
			showShortToast("请输入汇率!");
			return false;
		}
		if(currencyId==null){
			showShortToast("请选择币种!");
			return false;
		}
		return true;
	}
	final void saveNewExchange() {
		dataStore.insert(createExchange());
		reloadExchanges();
		hideForm();
	}
	/** 添加远程汇率 **/
	final void addRemote(){
		// The progress dialog opens before AddExchangeThread starts with this activity.
		DialogUtil.showProgressDialog(context,"汇率新增","正在新增汇率!");
		new AddExchangeThread(this).start();
	}
	/** 远程删除汇率 **/
	private void deleteRemote(final Exchange exchange){
		DialogUtil.showProgressDialog(context, "汇率删除","正在删除汇率!");
		new DeleteExchangeThread(this, exchange).start();
	}
	
	/**
	 * Treats only a code of "9999" as success and returns false. A null or any other code posts
	 * the server's message under what-code 9 to messageHandler and returns true.
	 */
	public boolean handleResponse(HttpResponse response) {
		Logger.debug("返回结果:",response.getStatus()+";"+response.getCode()+"=="+response.getMessage());
		if(response.getCode()==null||!"9999".equals(response.getCode())){
			//提示后台操作失败信息
			Message message=messageHandler.obtainMessage(textMessageWhat);
			Bundle bundle=message.getData();
			bundle.putString("text", response.getMessage());
			message.setData(bundle);
			messageHandler.sendMessage(message);
			return true;
		}
		return false;
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// Item id 0 opens the edit form. Id 1 deletes the row, locally when offline and through
		// the server otherwise; these ids match the ones added in onCreateContextMenu.
		Exchange exchange = (Exchange)exchanges.get(info.position);
		if (item.getItemId() == 0) {
		    showEditForm(exchange);
		} else if (item.getItemId() == 1) {
			if(getSession().isOffline()){
				deleteExchange(exchange);
			}else{
				deleteRemote(exchange);
			}
		}
		return super.onContextItemSelected(item);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_rates);
		initDelegate();
		loadAnimations(this);
		initList();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.add(0, 0, 0, "编辑");
		menu.add(0, 1, 1, "删除");
		super.onCreateContextMenu(menu, v, menuInfo);
	}

}
