/*
 * Runs the screen for entering a new income or expense voucher. onCreate reads the business type
 * and the tally_only flag from the intent, wires every control to one shared TallyClickListener,
 * and then colours the income and expense tabs. The two save paths read the keypad amount and the
 * remark, set the trade time to now if none was picked, and pass the voucher to tallyService by
 * business type. Choices returned from the tag, category, account and payee screens come back
 * through onActivityResult. They land in the account, category, payee and tags fields this class
 * inherits from AbstractTallyActivity.
 */
package com.cyvimex.activity.tally;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.activity.flow.FlowActivity;
import com.cyvimex.activity.global.TagPicker;
import com.cyvimex.common.core.AppConstants;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.AmountUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.Date;
import java.util.List;

/**
 * Screen for entering a new voucher: biz type 11 saves an income, 20 saves an expense, and any
 * other type saves nothing.
 */
public class S_TallyActivity extends AbstractTallyActivity {

	/**
	 * One listener instance serves every clickable view on the screen; it is built with this
	 * activity so its handlers can reach back into it.
	 */
	private View.OnClickListener  clickListener = new TallyClickListener(this);
	
	private TextView incomeTitleView;
	private TextView expenseTitleView;
	
	private TextView subTitleView;
	
	/**
	 * When true, a successful save-and-exit just closes the screen instead of first opening
	 * FlowActivity. It comes from the "tally_only" extra and is false when that extra is absent.
	 */
	private boolean tallyOnly;

	/**
	 * 初始化界面
	 */
	private void initViews(){
		incomeTitleView = (TextView) this.findViewById(R.id.s_tally_title_income);
		expenseTitleView = (TextView) this.findViewById(R.id.s_tally_title_expense);
		incomeTitleView.setOnClickListener(clickListener);
		expenseTitleView.setOnClickListener(clickListener);
		
		subTitleView = (TextView)this.findViewById(R.id.tally_sub_title_text);
		
		// iconView and amountText are inherited fields; binding with true attaches the custom
		// keypad to the amount text.
		iconView = (ImageView) this.findViewById(R.id.tally_icon);
		iconView.setOnClickListener(clickListener);
		amountText = (TextView)this.findViewById(R.id.tally_amount);
		keyboard.bind(amountText, true);

		this.setupAccountText(R.id.tally_in_account_text, clickListener);
		this.setupCategoryText(R.id.tally_in_category_text, clickListener);
		this.setupDateView(R.id.tally_date_layout, R.id.tally_date_text);
		this.setupPayeeText(R.id.tally_payee_text, clickListener);
		this.setupTagText(R.id.tally_tag_text,clickListener);
		this.setupButton(R.id.tally_save_btn, clickListener);
		this.setupButton(R.id.tally_title_save_btn, clickListener);
		this.setupButton(R.id.tally_again, clickListener);
		// This runs after the setup calls above because the updaters are posted on accountText and
		// categoryText.
		postUiUpdates();
	}
	
	private void initExtras(){
		if (getIntent().getExtras() != null) {
			// If extras exist but carry no "biz_type_id", the screen opens as an income (11).
			bizTypeId = getIntent().getIntExtra("biz_type_id",11);
			bizType = tallyService.findBizType(bizTypeId);
			tallyOnly = getIntent().getBooleanExtra("tally_only",false);
		} else {
			// With no extras at all, nothing is read and bizTypeId and bizType are left as they
			// are.
			Logger.log("robet", "S_TallyActivity initExtra() error!");
		}
	}

	private void showBizTypeName() {
		subTitleView.setText(bizType.getBizTypeName());
	}
	
	/**
	 * bizType is looked up again from bizTypeId on every call, so a changed bizTypeId shows up in
	 * the subtitle and tabs.
	 */
	final void refreshBizTypeView(){
		
		bizType = tallyService.findBizType(bizTypeId);
		subTitleView.setText(bizType.getBizTypeName());
		// Type 11 selects the income tab (the "_p" background on the right tab); every other type
		// selects the expense tab.
		if(bizTypeId == 11){	
			expenseTitleView.setBackgroundResource(R.drawable.ck_tally_left_n);
			incomeTitleView.setBackgroundResource(R.drawable.ck_tally_right_p);
		}else{
			expenseTitleView.setBackgroundResource(R.drawable.ck_tally_left_p);
			incomeTitleView.setBackgroundResource(R.drawable.ck_tally_right_n);
		}
		// The account and category text are refreshed again so they follow the new business type.
		postUiUpdates();
	}

	/**
	 * On a failed save nothing happens here and the screen stays open with its input kept.
	 */
	final void saveAndExit(){
		if(this.saveVoucher()){
			if(!this.tallyOnly){
				this.openActivity(new Intent(context, FlowActivity.class));
			}
			this.showShortToast("保存成功!");
			this.finish();
		}
	}

	/**
	 * This keeps the screen open for the next entry. Only the amount and remark are reset, so
	 * account, category, date, payee and tags carry over to the next voucher.
	 */
	final void saveAndClear(){
		if(this.saveVoucher()){
			this.showShortToast("保存成功!");
			this.amountText.setText("0.00");
			this.remarkHelper.setRemark("");
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.s_tally);
		// Extras must be read first, because the title and background calls below use bizType and
		// bizTypeId. disableIfLocked runs last because it needs accountText.
		initExtras();
		initViews();
		showBizTypeName();
		refreshBizTypeView();
		disableIfLocked();
	}
	

	
	private void postUiUpdates(){
		accountText.post(new ViewUpdater(this));
		categoryText.post(new CategoryViewUpdater(this));
	}
	
	private void disableIfLocked(){
		// This applies only to the simple edition: if exactly one account exists, account
		// selection is disabled. A null count or any other count leaves it enabled.
		if(getEdition() == AppConstants.SIMPLE_EDITION.intValue()){
			Integer result = tallyService.countAccounts();
			if(result != null){
				if(result.intValue() == 1){
					accountText.setEnabled(false);
				}
			}
		}
	}
	
	/**
	 * 保存单据
	 */
	private boolean saveVoucher() {
		// The amount is parsed fresh from the keypad text on every save rather than kept while
		// typing.
		amount = AmountUtil.parseAmount(amountText.getText().toString().trim());
		remark = remarkHelper.getRemark();

		// A null trade time means no date was chosen, so the save uses the current moment.
		if(tradeTime == null){
			tradeTime = new Date();
		}
		
		boolean result = false;
		// Any type other than 11 or 20 leaves result false, so neither save caller shows a toast
		// or closes the screen.
		switch(bizTypeId){
		
			case 11:{
					result =tallyService.saveIncome(bizType, amount,account, category,tradeTime,payee,tags,remark,imagePath);
			} break;
			
			case 20:{
					result =tallyService.saveExpense(bizType, amount,account, category,tradeTime,payee,tags,remark,imagePath);
			} break;
			default:break;
		
		}
		return result;
	}
	
	protected void openTagPicker(){
		TagPicker.show(context,"-1",new ApiCallback(this));
	}
	
	
	/**
	 * resultCode is never checked, so any returned data is applied. Request codes 5, 10, 11 and 13
	 * are handled here, and every code then reaches the parent.
	 */
	@Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		
		//标签
		if(requestCode==5){
			if (data != null) {
				// The returned list replaces the current tags as a whole.
				tags = (List)data.getSerializableExtra("tags");
				Logger.log("robet","TallyEditActivity onActivityResult tagList=" + tags.size());
				showTags(tags);
			}
		}
		//新增分类
		else if(requestCode==10){
			if (data != null) {
				// A missing extra gives id 0. The category is set to whatever the lookup returns,
				// but its name is shown only when the lookup returns a non-null value.
				int addId = data.getIntExtra("add_category_id", 0);
				category=(Subject)tallyService.findById(addId, Subject.class);
				if(category !=null)categoryText.setText(category.getSubjectName());
			}
		}
		//新增账户
		else if (requestCode == 11){
			if (data != null) {
				int addId = data.getIntExtra("account_add_id", 0);
				// The account is replaced even if the lookup returns null; its label comes from a
				// separate name lookup by the same id.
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
