/*
 * Edits the amount, payee, remark and date of a single-entry voucher named by the string values of
 * the "dataMap" extra. onCreate first finds the views and binds the custom keypad, then initData
 * loads the voucher and its entry 0 and fills the views. saveVoucher copies the screen values back
 * and stores the voucher with that one entry through DataManager. The activity also hides the
 * system soft keyboard when the custom keypad is toggled on, and the back key closes the keypad
 * before leaving the screen.
 */
package com.cyvimex.activity.tally;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.data.DataManager;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;
import com.cyvimex.widget.KeyBoardView;
import com.cyvimex.widget.OnToggleListener;
import com.cyvimex.widget.RemarkView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TallyOpenAccountActivity extends BaseActivity implements OnToggleListener {

	/**
	 * Read in onToggle to decide whether the soft keyboard must be hidden; it starts false and
	 * this class never assigns it.
	 */
	protected boolean keyboardVisible = false;
	/**
	 * One listener handles both save buttons and the payee and date fields.
	 */
	private View.OnClickListener clickListener = new OpenAccountClickListener(this);
	protected KeyBoardView keyBoardView;

	private TextView amountView;
	private TextView accountView;
	TextView payeeView;
	TextView dateView;
	private ImageView titleSaveButton;
	private TextView saveButton;

	protected RemarkView remarkView;
	DataManager voucherDao;
	
	private Voucher voucher;
	private Entry entry;
	
	protected List tags;
	protected String remark;
	private HashMap dataMap;
	/**
	 * Parsed from dataMap for display only; saveVoucher takes the date from the date text instead.
	 */
	Date tradeDate;
	Payee payee;
	

	private void initDelegate(){
		amountView = (TextView)this.findViewById(R.id.tally_open_account_amount);
		accountView = (TextView)this.findViewById(R.id.tally_open_account_account_text);
		payeeView = (TextView)this.findViewById(R.id.tally_open_account_payee_text);
		dateView = (TextView)this.findViewById(R.id.tally_open_account_date_text);
		titleSaveButton =  (ImageView) this.findViewById(R.id.tally_open_account_title_save_btn);
		saveButton =  (TextView) this.findViewById(R.id.tally_open_account_save_btn);
		remarkView = (RemarkView) this.findViewById(R.id.tally_open_account_remark_view);
		keyBoardView = (KeyBoardView)this.findViewById(R.id.tally_open_account_keyboard_view);
		
		keyBoardView.bind(amountView, true);
		
		titleSaveButton.setOnClickListener(clickListener);
		saveButton.setOnClickListener(clickListener);
		payeeView.setOnClickListener(clickListener);
		dateView.setOnClickListener(clickListener);
	}
	
	/**
	 * 初始化数据
	 */
	private void initData(){
		// This needs initDelegate to have run first, because it writes into the views found there.
		voucherDao = new DataManager(this.context);
		dataMap = (HashMap) this.getIntent().getSerializableExtra("dataMap");
		Logger.log("robet","TallyOpenAccountActivity init() dataMap=" + dataMap);

		// "amount", "subjectId" and "voucherId" are required: parsing throws when a value is null
		// or not numeric.
		Double amount = Double.parseDouble((String)dataMap.get("amount"));
		String tagsData = (String)dataMap.get("tags");
		if(tagsData != null){
			
			// Tags arrive as ';'-separated ids; unknown ids are dropped.
			String[] tagIds = tagsData.split(";");
			tags = new ArrayList();
			
			for(int i=0;i<tagIds.length;i++){
				Tag tag = voucherDao.findTag(tagIds[i]);
				if(tag != null){
					tags.add(tag);
				}
			}
		}
		
		
		remark = (String)dataMap.get("remark");
		
		String payeeIdString = (String)dataMap.get("payeeId");
		// An empty payee id is treated like a missing one and leaves payee null.
		if(payeeIdString != null && !"".equals(payeeIdString)){
			Integer payeeId = Integer.parseInt(payeeIdString);
			payee=(Payee)voucherDao.findById(payeeId, Payee.class);
		}
		
		Integer subjectId = Integer.parseInt((String)dataMap.get("subjectId"));
		tradeDate = DateUtil.parseDate((String)dataMap.get("tradeTime"));
		Integer voucherId = Integer.parseInt((String)dataMap.get("voucherId"));
		
		voucher = (Voucher)voucherDao.findById(voucherId, Voucher.class);
		// Only entry 0 is loaded, and it is the only entry saveVoucher writes.
		entry = voucherDao.findEntry(voucherId, 0);
		
		amountView.setText(AmountFormatter.format(amount));
        
        Subject accountSubject = (Subject)voucherDao.findById(subjectId, Subject.class);
        // The subject id from dataMap is used only to show the account name here.
        accountView.setText(accountSubject.getSubjectName());
		
		
		if(payee != null){
			payeeView.setText(payee.getPayeeName());
		}
		// Shown as yyyy-MM-dd; saveVoucher reads this text back into the trade time.
		dateView.setText(DateUtil.format(tradeDate,"yyyy-MM-dd"));
		remarkView.setRemark(remark);
	}
	
	/**
	 * 保存单据
	 */
	final boolean saveVoucher(){
		// Empty keypad text saves as 0.0; e.g. "25.00" saves as 25.0.
		String amountString = amountView.getText().toString().trim();
		if(amountString !=null && !"".equals(amountString)){
			entry.setAmount(Double.parseDouble(amountString));
		}else{
			entry.setAmount(0.0);
		}
		// The input amount always mirrors the stored amount.
		entry.setInputAmount(entry.getAmount());
		if(payee != null){
			voucher.setPayeeId(payee.getPayeeId());
		}else{
			// With no payee chosen, any earlier payee is cleared from the voucher.
			voucher.setPayeeId(null);
		}
		voucher.setRemark(this.remarkView.getRemark());
		voucher.setTradeTime(DateUtil.parseDate(dateView.getText().toString().trim()));
		
		//修改期初额
		voucherDao.saveVoucher(voucher, entry);
		// The result is true whenever saveVoucher returns without throwing.
		return true;
	}
	
	@Override
	public void onToggle(boolean showable) {
		// Acts only when the keypad is about to show and the soft keyboard is flagged visible; the
		// soft keyboard is then hidden using the focused view's window token.
		if(showable){
			Logger.log("robet","AbstractTallyActivity onChanged keyboard showable");
			if(this.keyboardVisible){
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tally_open_account);
		initDelegate();
		initData();
		// The keypad and root view exist only after setContentView and initDelegate, so the
		// listeners are attached last.
		keyBoardView.setOnVisibilityListener(this);
		final View mainView = findViewById(R.id.tally_open_account_root);
		mainView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this,mainView));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// While the keypad is showing, back only hides it and consumes the event; otherwise
		// default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && keyBoardView.isKeypadShowing()) {
			keyBoardView.hide();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
}
