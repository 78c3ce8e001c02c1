/*
 * Edits an existing income or expense voucher. initExtras turns the string values of the "dataMap"
 * extra into ids, tags, payee and trade time. loadVoucherData then loads the voucher and its two
 * entries and fills the views. On save, updateVoucher parses the keypad amount and dispatches by
 * business type to a validator. The validator writes the same amount into both entries and
 * persists voucher and entries together. A successful save broadcasts "com.cyvimex.flow.changed"
 * before closing.
 */
package com.cyvimex.activity.tally;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.AmountUtil;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;
import com.cyvimex.simple.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Edits an existing income (11) or expense (20) voucher, identified by the string values in the
 * "dataMap" extra. Entry 0 carries the account subject and entry 1 (mateEntry) carries the
 * category subject.
 */
public class S_TallyEditActivity extends AbstractTallyActivity {

	private View.OnClickListener clickListener = new TallyEditClickListener(this);
	/**
	 * A long-click handler is attached only to the image icon; all other controls use the click
	 * listener.
	 */
	private View.OnLongClickListener longClickListener = new TallyEditLongClickListener(this);

	private TextView incomeTitleView;
	private TextView expenseTitleView;

	private TextView subTitleView;

	/**
	 * Every value read from this map is cast to String, so the sender must put strings, even for
	 * numeric ids.
	 */
	private HashMap dataMap;
	
	private Voucher voucher;
	private Entry entry;
	private Entry mateEntry;
	
	/**
	 * subjectId and mateSubjectId are first parsed from dataMap and then overwritten in
	 * loadVoucherData from entry 0.
	 */
	Integer subjectId;
	Integer mateSubjectId;
	Integer voucherId;
	/**
	 * Set to 1 when the extra value is missing or empty.
	 */
	Integer currencyId;
	Integer payeeId;
	
	private void initViews(){
		incomeTitleView = (TextView) this.findViewById(R.id.s_tally_title_income);
		expenseTitleView = (TextView) this.findViewById(R.id.s_tally_title_expense);
		subTitleView = (TextView)this.findViewById(R.id.tally_sub_title_text);
		iconView = (ImageView) this.findViewById(R.id.tally_icon);
		iconView.setOnClickListener(clickListener);
		iconView.setOnLongClickListener(longClickListener);

		amountText = (TextView)this.findViewById(R.id.tally_amount);
		keyboard.bind(amountText, true);
		
		this.setupAccountText(R.id.tally_in_account_text, clickListener);
		this.setupCategoryText(R.id.tally_in_category_text, clickListener);
		this.setupDateView(R.id.tally_date_layout, R.id.tally_date_text);
		this.setupPayeeText(R.id.tally_payee_text, clickListener);
		this.setupTagText(R.id.tally_tag_text,clickListener);
		this.setupButton(R.id.tally_save_btn, clickListener);
		this.setupButton(R.id.tally_title_save_btn, clickListener);
		
		// The save-again button is disabled; this class offers only save-and-exit.
		TextView againView =  (TextView) this.findViewById(R.id.tally_again);
		againView.setEnabled(false);
	}
	
	@SuppressWarnings("unchecked")
	private void initExtras(){

		Intent intent = this.getIntent();
		if(intent.getExtras() != null){
			
			dataMap = (HashMap)intent.getSerializableExtra("dataMap");
			// "bizType", "subjectId" and "voucherId" are required: Integer.parseInt throws when a
			// value is null or not numeric.
			bizTypeId = Integer.parseInt((String)dataMap.get("bizType"));
			bizType = tallyService.findBizType(bizTypeId);
			
			//标签
			String tagsData = (String)dataMap.get("tags");
			if(tagsData != null){
				// Tags arrive as ';'-separated ids, e.g. "3;8" gives two lookups. Ids with no
				// matching tag are dropped, and a missing "tags" value leaves tags untouched.
				String[] tagIds = tagsData.split(";");
				tags = new ArrayList();
				for(int i=0;i<tagIds.length;i++){
					Tag tag = tallyService.findTag(tagIds[i]);
					if(tag != null){
						tags.add(tag);
					}
				}
			}
			remark = (String)dataMap.get("remark");
			String payeeIdString = (String)dataMap.get("payeeId");
			// An empty payee id is treated like a missing one, leaving payee and payeeId unset.
			if(payeeIdString != null && !"".equals(payeeIdString)){
				payeeId = Integer.parseInt(payeeIdString);
				payee=(Payee)tallyService.findById(payeeId, Payee.class);
			}
			tradeTime = DateUtil.parseDate((String)dataMap.get("tradeTime"));
			subjectId = Integer.parseInt((String)dataMap.get("subjectId"));
			String mateSubjectIdString =(String)dataMap.get("mateSubjectId");
			// mateSubjectId is optional and stays null when absent.
			if(mateSubjectIdString != null){
				mateSubjectId = Integer.parseInt(mateSubjectIdString);
			}
			
			
			voucherId = Integer.parseInt((String)dataMap.get("voucherId"));
			
			String currencyIdString = (String)dataMap.get("currencyId");
			if(currencyIdString != null && !"".equals(currencyIdString)){
				currencyId = Integer.parseInt(currencyIdString);
			}else{
				currencyId = 1;
			}
		}else{
			Logger.log("robet", "S_TallyEditActivity initExtra() error!");
		}
	}

	/**
	 * This must run after initExtras and initViews, since it reads bizType, tradeTime, voucherId
	 * and tags and writes to the views.
	 */
	private void loadVoucherData(){
		subTitleView.setText(bizType.getBizTypeName());
		dateText.setText(DateUtil.formatDate(tradeTime));
		if(payee != null){
			payeeText.setText(payee.getPayeeName());
		}
		remarkHelper.setRemark(remark);
		showTags(tags);
		
		voucher = (Voucher)tallyService.findById(voucherId, Voucher.class);
		// Index 0 is the account-side entry and index 1 the category-side entry; both are updated
		// and saved together later.
		entry = tallyService.findEntry(voucherId, 0);
		mateEntry = tallyService.findEntry(voucherId, 1);
		
		// Both subject ids come from entry 0, while the displayed amount comes from mateEntry.
		subjectId = entry.getSubjectId();
		mateSubjectId = entry.getMateSubjectId();
		amount = mateEntry.getInputAmount();
		// The input amount's toString is passed to formatAmount, e.g. an input of 12.5 goes in as
		// "12.5".
		amountText.setText(AmountUtil.formatAmount(mateEntry.getInputAmount().toString()));
		
		//图片
        imagePath = voucher.getPic();
        Logger.log("robet","TallyEditActvity initVoucherData() imagePath=" + imagePath);
        // When decoding returns null the icon keeps its default image.
        imageBitmap = DialogUtil.decodeSampledBitmap(imagePath);
        if (imageBitmap != null)
            iconView.setImageBitmap(imageBitmap);
        
        Logger.log("robet","initEditIntent bizTypeId=" + bizTypeId);
        
        // Types 11 and 20 fill the views the same way. The account is found by the account
        // subject, the category by the mate subject, and the account label joins the account type
        // with the subject name. Other types leave both views unfilled.
        switch(bizTypeId){
			case 11:{
					account = tallyService.findAccount(subjectId);
					category = (Subject)tallyService.findById(mateSubjectId, Subject.class);
					Subject accountSubject = (Subject)tallyService.findById(subjectId, Subject.class);
					String accountString = formatAccountName(account.getAccountType(),accountSubject.getSubjectName());
					accountText.setText(accountString);
					categoryText.setText(this.formatCategoryName(category));
					break;
			} 
			
			case 20:{
					account = tallyService.findAccount(subjectId);
					category = (Subject)tallyService.findById(mateSubjectId, Subject.class);
					Subject accountSubject = (Subject)tallyService.findById(subjectId, Subject.class);
					String accountString = formatAccountName(account.getAccountType(),accountSubject.getSubjectName());
					accountText.setText(accountString);
					categoryText.setText(this.formatCategoryName(category));
					break;
			} 
			
			default:break;
		}
        
	}
	
	/**
	 * 更新Tab颜色
	 */
	final void updateTypeColors(){
		// Same tab mapping as the new-voucher screen: 11 highlights income, any other type
		// highlights expense.
		if(bizTypeId == 11){
			expenseTitleView.setBackgroundResource(R.drawable.ck_tally_left_n);
			incomeTitleView.setBackgroundResource(R.drawable.ck_tally_right_p);
		}else{
			expenseTitleView.setBackgroundResource(R.drawable.ck_tally_left_p);
			incomeTitleView.setBackgroundResource(R.drawable.ck_tally_right_n);
		}
	}

	/**
	 * 保存并退出
	 */
	final void saveAndExit(){
		// On success the broadcast lets other screens reload their flow lists; on failure the
		// validator has already shown why, and the screen stays open.
		if(this.updateVoucher()){
			this.showShortToast("保存成功!");
			this.sendBroadcast(new Intent("com.cyvimex.flow.changed"));
			this.finish();
		}
	}
	
	/**
	 * Checks run in order: category, then account, then a payee for account types 7, 6 or 15. Only
	 * the first failure is reported, and the voucher is not touched.
	 */
	private boolean saveIncomeVoucher(double amount,Date tradeTime){
		boolean result = false;
		if(category ==null){
			this.showToastResId(R.string.category_null);
		}else if (account == null){
			this.showToastResId(R.string.account_null);
		}else{
			String accountType = String.valueOf(account.getAccountType());
			if(("7".equals(accountType) || "6".equals(accountType) || "15".equals(accountType)) && payee == null){
				DialogUtil.showToast(context,"请选择人员!");
			}else{
				// Tags are rebuilt from the text in tagsEdit for this voucher id; a null result is
				// stored as an empty string.
				String tagIds = tallyService.buildTags(tagsEdit.getText().toString(),voucher.getVoucherId());
				voucher.setTags(tagIds==null?"":tagIds);
				voucher.setPayeeId(payee==null?null:payee.getPayeeId());
				voucher.setPic(imagePath);
				voucher.setRemark(remark);
				voucher.setTradeTime(tradeTime);
				
				// Both entries get the same value as input amount and amount. entry takes the
				// chosen account's subject and mateEntry the category's subject, so a changed
				// account or category moves the entries.
				entry.setInputAmount(amount);
				entry.setSubjectId(this.account.getSubjectId());
				entry.setAmount(amount);
				
				mateEntry.setSubjectId(category.getSubjectId());
				mateEntry.setInputAmount(amount);
				mateEntry.setAmount(amount);
				
				// result becomes true once this call returns without throwing.
				tallyService.saveVoucher(voucher, entry, mateEntry);
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Same checks and the same entry updates as saveIncomeVoucher.
	 */
	private boolean saveExpenseVoucher(double amount,Date tradeTime){
		boolean result = false;
		if(category ==null){
			this.showToastResId(R.string.category_null);
		}else if (account == null){
			this.showToastResId(R.string.account_null);
		}else{
			String accountType = String.valueOf(account.getAccountType());
			if(("7".equals(accountType) || "6".equals(accountType) || "15".equals(accountType)) && payee == null){
				DialogUtil.showToast(context,"请选择人员!");
			}else{
				String tagIds = tallyService.buildTags(tagsEdit.getText().toString(),voucher.getVoucherId());
				voucher.setTags(tagIds==null?"":tagIds);
				voucher.setPayeeId(payee==null?null:payee.getPayeeId());
				voucher.setRemark(remark);
				voucher.setTradeTime(tradeTime);
				voucher.setPic(imagePath);
				
				entry.setInputAmount(amount);
				entry.setSubjectId(this.account.getSubjectId());
				entry.setAmount(amount);
				
				mateEntry.setSubjectId(category.getSubjectId());
				mateEntry.setInputAmount(amount);
				mateEntry.setAmount(amount);
				
				tallyService.saveVoucher(voucher, entry, mateEntry);
				result = true;
			}
		}
		return result;
	}


	
	/**
	 * Values 11 and 20 are dispatched; any other business type returns false and nothing is saved.
	 */
	private boolean updateVoucher() {
		Logger.log("robet","updateVoucher bizTypeId=" + bizTypeId);
		amount = AmountUtil.parseAmount(amountText.getText().toString().trim());
		remark = remarkHelper.getRemark();
		
		// Only reached when the "tradeTime" value could not be parsed to a date; the save then
		// uses the current moment.
		if(tradeTime == null){
			tradeTime = new Date();
		}
		
		boolean result = false;
		switch(bizTypeId){
		
		case 11:
			result = this.saveIncomeVoucher(amount, tradeTime);
			break;
		
		case 20:
			result = this.saveExpenseVoucher(amount, tradeTime);
			break;
		default:break;
		
		}
		
		return result;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.s_tally);
		
		// Extras must be read before loadVoucherData, which needs voucherId, bizType and
		// tradeTime, and the views must exist before they are filled.
		initExtras();
		initViews();
		loadVoucherData();
		updateTypeColors();
	}
	
	/**
	 * Same handling as the new-voucher screen: resultCode is ignored and request codes 5, 10, 11
	 * and 13 update tags, category, account and payee.
	 */
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		
		//标签
		if(requestCode==5){
			if (data != null) {
				tags = (List)data.getSerializableExtra("tags");
				Logger.log("robet","TallyEditActivity onActivityResult tagList=" + tags.size());
				showTags(tags);
			}
		}
		//新增分类
		else if(requestCode==10){
			if (data != null) {
				int addId = data.getIntExtra("add_category_id", 0);
				category=(Subject)tallyService.findById(addId, Subject.class);
				if(category !=null)categoryText.setText(category.getSubjectName());
			}
		}
		//新增账户
		else if (requestCode == 11){
			if (data != null) {
				int addId = data.getIntExtra("account_add_id", 0);
				// If the lookup returns null, account becomes null and the next save stops with
				// the account_null toast.
				account=(Account)tallyService.findById(addId, Account.class);
				accountText.setText(tallyService.getAccountNameById(addId));
			}
		}

		else if (requestCode == 13 && data != null){
			int addId = data.getIntExtra("add_payee_id", 0);
			payee =(Payee)tallyService.findById(addId, Payee.class);
			if(payee != null)payeeText.setText(payee.getPayeeName());
		}
		
		super.onActivityResult(requestCode, resultCode, data);
	}

}
