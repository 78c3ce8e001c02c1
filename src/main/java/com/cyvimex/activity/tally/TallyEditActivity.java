/*
 * Edits an existing tally voucher. onCreate copies the voucher's keys and display values from the
 * launching Intent's "dataMap", builds the screen and inflates a template chosen by business type
 * into templateLayout. loadVoucherData then fetches the stored voucher and its entries: index 0 is
 * the main entry, 1 the counter entry and 2 an optional extra entry. From these it fills the
 * account, category and amount fields. Picker results arriving in onActivityResult overwrite the
 * shared account, counterAccount, category, payee and tags fields. On save, updateVoucher
 * dispatches on bizTypeId to a save method that validates those fields, rewrites the loaded
 * voucher and entries in place and passes them to tallyService.saveVoucher, so loadVoucherData
 * must have run before any save.
 */
package com.cyvimex.activity.tally;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.AmountFormatter;
import com.cyvimex.common.util.AmountUtil;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Entry;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.domain.Tag;
import com.cyvimex.domain.Voucher;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 编辑账单的Activity
 */
public class TallyEditActivity extends AbstractTallyActivity {

	/**
	 * Keys parsed from the intent by initEditIntent. loadVoucherData then replaces subjectId and
	 * mateSubjectId with the main entry's values, and its cases use them to look up the account,
	 * the counter account or the category.
	 */
	Integer subjectId;
	Integer mateSubjectId;
	Integer voucherId;
	/**
	 * Falls back to 1 when the intent has no currencyId or an empty one.
	 */
	Integer currencyId;
	/**
	 * Set only when the intent carries a non-empty payeeId, which is then used to look up payee.
	 */
	Integer payeeId;
	
	/**
	 * Every inflate*Template method empties this container and refills it. initViews sets it, so
	 * initViews must run before inflateTemplateByBizType.
	 */
	private FrameLayout templateLayout;
	/**
	 * Row holding the shared amount field. Most templates show it; the exchange template hides it
	 * because its amounts are typed inside the template itself.
	 */
	private LinearLayout amountLayout;
	private EditText titleEdit;
	private TextView subTitleText;
	/**
	 * Raw map from the intent. Each value read from it is cast to String before parsing.
	 */
	private HashMap dataMap;
	/**
	 * Stored voucher loaded in loadVoucherData. Each save method sets its tags, payee, remark,
	 * trade time and picture before handing it to saveVoucher.
	 */
	private Voucher voucher;
	/**
	 * Entry at index 0. The save methods put the account's subject on it, plus the outgoing
	 * amount, fee included where there is one.
	 */
	private Entry mainEntry;
	/**
	 * Entry at index 1. It takes the counter subject (category or counter account) and the amount
	 * without any fee. Its inputAmount also seeds the amount field on load.
	 */
	private Entry counterEntry;
	/**
	 * Optional entry at index 2 that carries a fee. The fee-aware save methods set it to null
	 * first, so a zero fee passes null to saveVoucher.
	 */
	private Entry extraEntry;

	/**
	 * Attached to the icon view's long click in initViews.
	 */
	private View.OnLongClickListener longClickListener = new ImageLongClickListener(this);
	/**
	 * Attached to the payee and tag fields, both save buttons and the icon. The income and payment
	 * templates also attach it to their account and category fields.
	 */
	private View.OnClickListener clickListener = new ImageClickListener(this);

	/**
	 * Attached to the account, counter account and category fields of most templates.
	 */
	private View.OnClickListener templateClickListener = new TemplateClickListener(this);

	/**
	 * Used for code 12. Every template method follows the same steps. It empties templateLayout so
	 * only one template stays attached, inflates the layout into it, sets amountLayout's
	 * visibility, then binds the template's fields through the setup helpers. The setup calls come
	 * after the inflate because the ids they take belong to the freshly inflated layout.
	 */
	private void inflateTardyIncomeTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_tardy_income, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_tardy_income_account_text,templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_tardy_income_category_text, templateClickListener);
	}
	
	/**
	 * Used for code 90; it binds an account field and a category field.
	 */
	private void inflateUnapplyTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_unapply, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_unapply_account_text, templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_unapply_category_text, templateClickListener);
	}
	
	/**
	 * Used for code 13; it binds an account field and a category field.
	 */
	private void inflateAssetsAscTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_assets_asc,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_asserts_asc_account_text,
				templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_asserts_asc_category_text,
				templateClickListener);
	}

	/**
	 * Used for code 22; it binds an account field and a category field.
	 */
	private void inflateAssetsDescTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_assets_desc,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_asserts_desc_account_text,
				templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_asserts_desc_category_text,
				templateClickListener);
	}
	
	/**
	 * Used for code 92. Besides the two account fields and the category it binds the interest
	 * field, whose text updateVoucher parses as the fee for saveTransferWithFee.
	 */
	private void inflateAssetsRealizationTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_assets_realization, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_assertsreal_store_account_text, templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_assertsreal_assert_account_text, templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_assertsreal_category_text, templateClickListener);
		setupInterestEdit(com.cyvimex.simple.R.id.tally_assertsreal_income_text);
	}
	
	/**
	 * Used for code 91; it binds the fund and asset account fields and no category.
	 */
	private void inflateAssetsPurchaseTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_assets_purchase, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_asserts_purchase_fund_account_text, templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_asserts_purchase_asset_account_text, templateClickListener);
	}
    
	/**
	 * Used for code 60. amountLayout is hidden because the from amount, to amount and rate each
	 * get their own field here, and updateVoucher case 60 reads those fields directly.
	 */
	private void inflateExchangeTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_exchange, templateLayout);
		amountLayout.setVisibility(View.GONE);
		setupAccountText(com.cyvimex.simple.R.id.tally_exchange_out_account_text, templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_exchange_in_account_text, templateClickListener);
		setupFromAmountText(com.cyvimex.simple.R.id.tally_exchange_from_amount_text, com.cyvimex.simple.R.id.tally_exchange_from_currency_text);
		setupToAmountText(com.cyvimex.simple.R.id.tally_exchange_to_amount_text, com.cyvimex.simple.R.id.tally_exchange_to_currency_text);
		setupRateText(com.cyvimex.simple.R.id.tally_exchange_rate_text);
	}
	
	/**
	 * Used for code 31. This method and inflateDepositTemplate leave amountLayout's visibility as
	 * it already was; every other template sets it.
	 */
	private void inflateWithdrawTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_withdraw, templateLayout);
		setupAccountText(com.cyvimex.simple.R.id.tally_withdraw_pick_account_text,templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_withdraw_cash_account_text,templateClickListener);
	}

	/**
	 * Used for code 32; it binds the cash and savings account fields only.
	 */
	private void inflateDepositTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_deposit, templateLayout);
		setupAccountText(com.cyvimex.simple.R.id.tally_deposit_cash_account_text,templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_deposit_save_account_text,templateClickListener);

	}
   
	/**
	 * bizType must already be set by initEditIntent. The same business type name goes into both
	 * the title and the subtitle.
	 */
	private void refreshTitles() {
		titleEdit.setText(bizType.getBizTypeName());
		subTitleText.setText(bizType.getBizTypeName());
	}

	/**
	 * Reads the amount, remark and trade time, then dispatches on bizTypeId to one save method and
	 * returns that method's result. It returns false when a save method's check fails, when code
	 * 12 has no payee, when case 60 has an empty field, or when bizTypeId matches no case. Nothing
	 * is passed to saveVoucher in those cases.
	 */
	final boolean updateVoucher() {
		boolean ret = false;
		Logger.log("robet", "updateVoucher bizTypeId="+bizTypeId);
		// The amount field is parsed again on every save, so any edit made after loadVoucherData
		// is picked up. Case 60 ignores this value and reads its own fields.
		amount = AmountUtil.parseAmount(amountText.getText().toString().trim());
		remark = remarkHelper.getRemark();
		// A voucher with no trade time is saved with the current time.
		if(tradeTime==null) {
			tradeTime=new Date();
		}
		switch (bizTypeId) {
		// Codes 11, 12 and 13 all save through saveIncome. Only code 12 adds a payee check here,
		// and that check runs before any of saveIncome's own checks.
		case 11:
			ret = saveIncome(amount, tradeTime);
			break;
		case 12:
			if (payee == null) {
				showAlert("请选择人员");
				break;
			} 
			ret = saveIncome(amount, tradeTime);
			break;
		case 13:
			ret = saveIncome(amount, tradeTime);
			break;
		// Codes 20 and 22 go to saveAssetPair, which has the same checks and entry layout as
		// saveIncome.
		case 20:
			ret = saveAssetPair(amount, tradeTime);
			break;
		case 22:
			ret = saveAssetPair(amount, tradeTime);
			break;
		// Codes 30, 31, 32, 34, 80, 81 and 91 all go through saveTransfer, which also refuses two
		// accounts with different currency ids.
		case 30:
			ret = saveTransfer(amount, tradeTime);
			break;
		case 31:
			ret = saveTransfer(amount, tradeTime);
			break;
		case 32:
			ret = saveTransfer(amount, tradeTime);
			break;
		case 34:
			ret = saveTransfer(amount, tradeTime);
			break;
		// Codes 40 to 43 use saveBorrow, which requires a payee whatever the account type.
		case 40:
			ret = saveBorrow(amount, tradeTime);
			break;
		case 41:
			ret = saveBorrow(amount, tradeTime);
			break;
		case 42:
			ret = saveBorrow(amount, tradeTime);
			break;
		case 43:
			ret = saveBorrow(amount, tradeTime);
			break;
		// Code 50 uses saveLoanPayment.
		case 50:
			ret = saveLoanPayment(amount, tradeTime);
			break;
		case 60:
			// From and to amounts are entered separately. The main and counter entries can
			// therefore hold different figures, each in its own account's currency. An empty
			// field is refused with a message.
			if ("".equals(fromAmountText.getText().toString().trim())
					|| "".equals(toAmountText.getText().toString().trim())
					|| "".equals(rateText.getText().toString().trim())) {
				showAlert("请输入金额和汇率!");
				break;
			}
			// Each field is parsed only after the empty check has passed. For example, from 100,
			// to 720 and rate 7.2 become the three doubles passed to saveExchange.
			Double fromAmount = Double.parseDouble(fromAmountText
					.getText().toString().trim());
			Double toAmount = Double.parseDouble(toAmountText
					.getText().toString().trim());
			Double rate = Double.parseDouble(rateText
					.getText().toString().trim());
			ret = saveExchange(fromAmount,toAmount,rate);
			break;
		case 70:
			// The interest field holds the fee. Blank text becomes 0.00, which saves as a fee of
			// zero with no extra entry. Text that is not a number makes Double.parseDouble throw
			// NumberFormatException.
			String interest =interestEdit.getText().toString().trim();
			if(interest==null||"".equals(interest)) {
				interest="0.00";
			}
			Double withdrawFee = Double.parseDouble(interest);
			ret = saveLoanWithFee(amount, tradeTime,withdrawFee);
			break;
		// Same interest handling as case 70, but the result goes to saveDepositWithFee.
		case 71:
			String depositInterest =interestEdit.getText().toString().trim();
			if(depositInterest==null||"".equals(depositInterest)) {
				depositInterest="0.00";
			}
			Double depositFee = Double.parseDouble(depositInterest);
			ret = saveDepositWithFee(amount, tradeTime,depositFee);
			break;
		case 80:
			ret = saveTransfer(amount, tradeTime);
			break;
		case 81:
			ret = saveTransfer(amount, tradeTime);
			break;
		// Code 90 uses savePayFor, which pairs the account with a category rather than a counter
		// account.
		case 90:
			ret = savePayFor(amount, tradeTime);
			break;
		case 91:
			ret = saveTransfer(amount, tradeTime);
			break;
		// Same interest handling as case 70, but the result goes to saveTransferWithFee.
		case 92:
			String transferInterest =interestEdit.getText().toString().trim();
			if(transferInterest==null||"".equals(transferInterest)) {
				transferInterest="0.00";
			}
			Double transferFee = Double.parseDouble(transferInterest);
			ret = saveTransferWithFee(amount, tradeTime,transferFee);
			break;
		// Any other id leaves ret false and saves nothing.
		default:
			break;
		}
		return ret;
	}

	/**
	 * Saves a currency exchange. account is the source side and counterAccount the target side,
	 * and both must be chosen. The main entry takes fromAmount and the counter entry takes
	 * toAmount, each as both input and booked amount, so the two entries can differ. For example,
	 * from 100 and to 720 store 100 on the main entry and 720 on the counter entry.
	 */
	private boolean saveExchange(double fromAmount,double toAmount,double rate) {

    	// account 付款账户 counterAccount 收款账户
		if (account == null) {
			showAlert("请选择换出账户!");
			return false;
		}

		if (counterAccount == null) {
			showAlert("请选择换入账户!");
			return false;
		}

		// 账户类型为7、6或15时必须选择人员
		String from_acount_type = String.valueOf(account.getAccountType());
		if ("7".equals(from_acount_type) || "6".equals(from_acount_type)
				|| "15".equals(from_acount_type)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}

		// The same payee rule applies to the incoming account, so a payee is needed when either
		// side has one of these three account types.
		String to_account_type = String.valueOf(counterAccount.getAccountType());
		if ("7".equals(to_account_type) || "6".equals(to_account_type)
				|| "15".equals(to_account_type)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}

		// buildTags gets the raw tag text and the voucher id. A null result is stored as an empty
		// string.
		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		// imagePath was loaded from the voucher in loadVoucherData, so a picture that was not
		// changed is written back unchanged.
		voucher.setPic(imagePath);
		
		//更新分录entry
		mainEntry.setInputAmount(fromAmount);
		mainEntry.setAmount(fromAmount);
		mainEntry.setSubjectId(account.getSubjectId());
		
		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(toAmount);
		counterEntry.setAmount(toAmount);
		// Only the two entries are passed, since an exchange voucher has no fee entry.
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);
		return true;
	}
    
	/**
	 * 保存收入账单
	 */
	private boolean saveIncome(double amount, Date tradeTime) {
		// Checks run in the order category, account, then payee for the three account types. The
		// first failure shows a message and returns false before the voucher is touched. On
		// success the main entry gets the account's subject and the counter entry the category's
		// subject, both with the same amount; for example, 50.00 writes 50.00 to each.
		if (category == null) {
			showAlertRes(com.cyvimex.simple.R.string.category_null);
			return false;
		}
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.account_null);
			return false;
		}

		// 账户类型为7、6或15时必须选择人员
		String acounttype = String.valueOf(account.getAccountType());
		if ("7".equals(acounttype) || "6".equals(acounttype)
				|| "15".equals(acounttype)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setPic(imagePath);
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);

		mainEntry.setInputAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());
		mainEntry.setAmount(amount);
		
		counterEntry.setSubjectId(category.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);
		
		return true;
	}
	
	/**
	 * 保存(转账时带手续费) 资金账户 资产账户 收入账户
	 */
	private boolean saveTransferWithFee(double amount, Date tradeTime,Double fee) {

		// Checks run in this order: account, counter account, different account ids, payee for the
		// three account types, then a category only when the fee is non-zero. With amount 100 and
		// fee 5, the main entry gets 105, the counter entry 100 and the extra entry 5 on the
		// category. With fee 0 the main entry gets 100 and no extra entry is passed.
		if (account == null) {
			showAlert("请选择资金账户");
			return false;
		}
		if (counterAccount == null) {
		    DialogUtil.showToast(context, "请选择资产账户!");
			return false;
		}
		// Sameness is judged by account id here, while saveTransfer compares subject ids.
		if(account.getAccountId().equals(counterAccount.getAccountId())){
		    DialogUtil.showToast(context, "资金账户和资产账户相同!");
			return false;
		}
		// 账户类型为7、6或15时必须选择人员
		String from_acount_type = String.valueOf(account.getAccountType());
		if ("7".equals(from_acount_type) || "6".equals(from_acount_type)
				|| "15".equals(from_acount_type)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}
		
		// A null or zero fee needs no category because no extra entry is built.
		if(fee!=null&&fee!=0.0&&category==null) {
		    DialogUtil.showToast(context, "请选择收入类别!");
			return false;
		}
		
		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		voucher.setPic(imagePath);
		
		if(fee!=null&&fee!=0.0) {
			mainEntry.setInputAmount(fee+amount);
			mainEntry.setAmount(fee+amount);
		} else {
			mainEntry.setInputAmount(amount);
			mainEntry.setAmount(amount);
		}
		mainEntry.setSubjectId(account.getSubjectId());
		
		counterEntry.setAmount(amount);
		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		
		// Cleared first so that a fee removed during editing, or one left from an earlier save
		// attempt in this activity, is not passed below.
		extraEntry = null;
		if(fee!=null&&fee!=0.0) {
			// The voucher's stored third entry is reused when it exists, so an edited fee updates
			// that entry's subject and amounts and keeps its other values. Otherwise a new Entry
			// is built, with entry type and drcr set explicitly.
			extraEntry = tallyService.findEntry(voucher.getVoucherId(), 2);
			if(extraEntry!=null) {
				extraEntry.setSubjectId(category.getSubjectId());
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
			} else {
				extraEntry = new Entry();
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
				extraEntry.setSubjectId(category.getSubjectId());
				// A new fee entry is marked with entry type "2" and drcr "1" (the gain is income).
				extraEntry.setEntryType("2");
				extraEntry.setDrcr("1");
			}
		}
		tallyService.saveVoucher(voucher, mainEntry,counterEntry,extraEntry);
		return true;
	}

	/**
	 * Copies the voucher's keys and display values from the intent's dataMap into fields, and does
	 * nothing when the intent has no extras. bizType, subjectId and voucherId go through
	 * Integer.parseInt, so they must be present and numeric. payeeId, mateSubjectId, tags and
	 * currencyId may be missing.
	 */
	private void initEditIntent(Intent intent) {
		if (intent.getExtras() != null) {
			dataMap = (HashMap) intent.getSerializableExtra("dataMap");
			Logger.log("robet", "initEditIntent dataMap=" + dataMap);

			// The business type id arrives as a string and is resolved through tallyService.
			// Saving and loading later switch on bizTypeId, while template choice uses bizType's
			// code.
			bizTypeId = Integer.parseInt((String) dataMap.get("bizType"));
			bizType = tallyService.findBizType(bizTypeId);
			Log.d("robet", "TallyEditAcitviy initEditIntent bizTypeId="
					+ bizTypeId);

			// Tags arrive as one string of codes joined by ';', so "a;b" gives two lookups. Codes
			// that findTag cannot resolve are dropped. When the key is absent the inherited tags
			// list is left as it was.
			String tagsString = (String) dataMap.get("tags");
			if (tagsString != null) {
				String[] tagCodes = tagsString.split(";");
				tags = new ArrayList<Tag>();
				for (int i = 0; i < tagCodes.length; i++) {
					Tag tag = tallyService.findTag(tagCodes[i]);
					if (tag != null) {
						tags.add(tag);
					}
				}
			}

			remark = (String) dataMap.get("remark");

			String payeeIdString = (String) dataMap.get("payeeId");
			if (payeeIdString != null && !"".equals(payeeIdString)) {
				payeeId = Integer.parseInt(payeeIdString);
				payee = (Payee) tallyService.findById(payeeId, Payee.class);
			}

			// DateUtil.parseDate turns the stored string back into tradeTime. If it yields null,
			// updateVoucher later substitutes the current time.
			String tradeTimeString = (String) dataMap.get("tradeTime");
			tradeTime = DateUtil.parseDate(tradeTimeString);

			String subjectIdForEdit = (String) dataMap.get("subjectId");
			subjectId = Integer.parseInt(subjectIdForEdit);

			String mateSubjectIdForEdit = (String) dataMap.get("mateSubjectId");
			// mateSubjectId is optional here; loadVoucherData later replaces it with the main
			// entry's value in any case.
			if (mateSubjectIdForEdit != null) {
				mateSubjectId = Integer.parseInt(mateSubjectIdForEdit);
			}
			String voucherIdForEdit = (String) dataMap.get("voucherId");
			voucherId = Integer.parseInt(voucherIdForEdit);
			
			// A missing or empty currency id falls back to 1 in the else branch.
			String currencyIdForEdit = (String) dataMap.get("currencyId");
			if(currencyIdForEdit!=null&&!"".equals(currencyIdForEdit)) {
			  currencyId = Integer.parseInt(currencyIdForEdit);
			}else {
				currencyId = 1;
			}

		}

	}

	/**
	 * Same checks and entry layout as saveIncome: category, account, then payee for the three
	 * account types. The main entry goes on the account's subject and the counter entry on the
	 * category's subject, both with the entered amount.
	 */
	private boolean saveAssetPair(double amount, Date tradeTime) {
		if (category == null) {
			showAlertRes(com.cyvimex.simple.R.string.category_null);
			return false;
		}
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.account_null);
			return false;
		}

		// 账户类型为7、6或15时必须选择人员
		String acounttype = String.valueOf(account.getAccountType());
		if ("7".equals(acounttype) || "6".equals(acounttype)
				|| "15".equals(acounttype)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		
		voucher.setPic(imagePath);
		
		mainEntry.setInputAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());
		mainEntry.setAmount(amount);

		counterEntry.setSubjectId(category.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);
		return true;
	}
    
	/**
	 * 还款(借款、贷款、理财)
	 */
	private boolean saveLoanWithFee(double amount, Date tradeTime,Double fee) {
		// Checks, in this order, the account, the counter account, that their account ids differ,
		// that a payee is chosen, and that a category exists when the fee is non-zero. Here a
		// payee is required for every account type. The amounts follow the same fee arithmetic as
		// saveTransferWithFee: amount 200 and fee 10 give main 210, counter 200 and extra 10.
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (counterAccount == null) {
			DialogUtil.showToast(context, "请选择债务账户!");
			return false;
		}
		
		if(account.getAccountId().equals(counterAccount.getAccountId())) {
			DialogUtil.showToast(context, "取出账户和债务账户相同!");
			return false;
		}

		if (payee == null) {
			showAlertRes(com.cyvimex.simple.R.string.payee_choose);
			return false;

		}
		if (fee != 0.0 && category == null) {
			showAlertRes(com.cyvimex.simple.R.string.category_null);
			return false;
		}

		// The picture is set before the other voucher fields here. The order of these setters
		// makes no difference, since nothing is stored until saveVoucher.
		voucher.setPic(imagePath);
		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		
		if(fee!=null&&fee!=0.0) {
			mainEntry.setInputAmount(fee+amount);
			mainEntry.setAmount(fee+amount);
		} else {
			mainEntry.setInputAmount(amount);
			mainEntry.setAmount(amount);
		}
		mainEntry.setSubjectId(account.getSubjectId());

		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		extraEntry = null;
		if(fee!=null&&fee!=0.0) {
			extraEntry = tallyService.findEntry(voucher.getVoucherId(), 2);
			if(extraEntry!=null) {
				extraEntry.setSubjectId(category.getSubjectId());
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
			} else {
				extraEntry = new Entry();
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
				extraEntry.setSubjectId(category.getSubjectId());
				// A newly built fee entry here gets drcr "0", where the transfer and deposit
				// variants use "1". An existing fee entry keeps its stored drcr, because only its
				// subject and amounts are set.
				extraEntry.setEntryType("2");
				extraEntry.setDrcr("0");
			}
		}
		tallyService.saveVoucher(voucher, mainEntry,counterEntry,extraEntry);

		return true;
	}

	/**
	 * Two-entry save for code 50. It requires the account, the counter account and a payee, with
	 * no same-account or currency check, and both entries receive the entered amount.
	 */
	private boolean saveLoanPayment(double amount, Date tradeTime) {
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (counterAccount == null) {
			showAlertRes(com.cyvimex.simple.R.string.account_null);
			
			return false;
		}

		if (payee == null) {
			showAlertRes(com.cyvimex.simple.R.string.payee_choose);
			return false;

		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		voucher.setPic(imagePath);

		mainEntry.setInputAmount(amount);
		mainEntry.setAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());

		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);

		return true;
	}

	/**
	 * Fee variant for code 71. Both missing-account checks show the same string resource. The
	 * account ids must differ, a payee is always required and a non-zero fee needs a category.
	 */
	private boolean saveDepositWithFee(double amount, Date tradeTime,Double fee) {
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (counterAccount == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if(account.getAccountId().equals(counterAccount.getAccountId())) {
			DialogUtil.showToast(context, "存入账户和债权账户相同!");
			return false;
		}

		if (payee == null) {
			showAlertRes(com.cyvimex.simple.R.string.payee_choose);
			return false;

		}
		if (fee != 0.0 && category == null) {
			showAlertRes(com.cyvimex.simple.R.string.category_null);
			return false;
		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		voucher.setPic(imagePath);
		
		// The fee is added to the main entry only, and a zero
		// value leaves no third entry.
		if(fee!=null&&fee!=0.0) {
			mainEntry.setInputAmount(fee+amount);
			mainEntry.setAmount(fee+amount);
		} else {
			mainEntry.setInputAmount(amount);
			mainEntry.setAmount(amount);
		}
		mainEntry.setSubjectId(account.getSubjectId());

		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		extraEntry = null;
		if(fee!=null&&fee!=0.0) {
			extraEntry = tallyService.findEntry(voucher.getVoucherId(), 2);
			if(extraEntry!=null) {
				extraEntry.setSubjectId(category.getSubjectId());
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
			} else {
				extraEntry = new Entry();
				extraEntry.setInputAmount(fee);
				extraEntry.setAmount(fee);
				extraEntry.setSubjectId(category.getSubjectId());
				extraEntry.setEntryType("2");
				// A new fee entry gets drcr "1" here, as in saveTransferWithFee.
				extraEntry.setDrcr("1");
			}
		}
		tallyService.saveVoucher(voucher, mainEntry,counterEntry,extraEntry);
		return true;
	}

	/**
	 * 借出(借款、贷款、理财)
	 */
	private boolean saveBorrow(double amount, Date tradeTime) {
		// Two-entry save for codes 40 to 43. The account, the counter account and a payee are
		// required, and the entered amount goes to both entries on their accounts' subjects.
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (counterAccount == null) {
			showAlertRes(com.cyvimex.simple.R.string.account_null);
			return false;
		}

		if (payee == null) {
			showAlertRes(com.cyvimex.simple.R.string.payee_choose);
			return false;
		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		
		voucher.setPic(imagePath);

		mainEntry.setInputAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());
		mainEntry.setAmount(amount);

		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);
		
		return true;
	}

	/**
	 * Binds the views of the tally layout and wires the shared listeners. It hides the drop-down
	 * include, the title arrow, the edit button and the save-template button, and disables the
	 * again button. It must run after setContentView and before any template is inflated, because
	 * it sets templateLayout and amountLayout.
	 */
	private void initViews() {
		amountText = (TextView) findViewById(com.cyvimex.simple.R.id.tally_amount);
		keyboard.bind(amountText, true);
		setupDateView(com.cyvimex.simple.R.id.tally_date_layout,
				com.cyvimex.simple.R.id.tally_date_text);
		
		setupPayeeText(com.cyvimex.simple.R.id.tally_payee_text, clickListener);
		setupTagText(com.cyvimex.simple.R.id.tally_tag_text, clickListener);
		setupButton(com.cyvimex.simple.R.id.tally_save_btn, clickListener);
		setupButton(com.cyvimex.simple.R.id.tally_title_save_btn, clickListener);
		// The again button stays visible but cannot be pressed.
		TextView againBtn = (TextView) findViewById(com.cyvimex.simple.R.id.tally_again);
		againBtn.setEnabled(false);
		templateLayout = (FrameLayout) findViewById(com.cyvimex.simple.R.id.tally_template_layout);
		amountLayout = (LinearLayout) findViewById(com.cyvimex.simple.R.id.tally_amount_layout);
		findViewById(com.cyvimex.simple.R.id.tally_drop_include_layout).setVisibility(View.GONE);
		findViewById(com.cyvimex.simple.R.id.title_arrow_img).setVisibility(View.GONE);
		findViewById(com.cyvimex.simple.R.id.edit_btn).setVisibility(View.GONE);
		findViewById(com.cyvimex.simple.R.id.tally_save_template_btn).setVisibility(View.GONE);
		titleEdit = (EditText) findViewById(com.cyvimex.simple.R.id.tally_title_edit);
		subTitleText = (TextView) findViewById(com.cyvimex.simple.R.id.tally_sub_title_text);
		iconView = (ImageView)findViewById(com.cyvimex.simple.R.id.tally_icon);
		iconView.setOnClickListener(clickListener);
		iconView.setOnLongClickListener(longClickListener);
	}

	/**
	 * 保存(转账)
	 */
	private boolean saveTransfer(double amount, Date tradeTime) {
		// Two-entry save for the transfer-style codes. It refuses the same subject on both sides,
		// needs a payee when either account has type 7, 6 or 15, and requires both accounts to
		// report the same currency id. The entered amount goes unchanged to both entries.
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (counterAccount == null) {
			showAlertRes(com.cyvimex.simple.R.string.account_null);
			return false;
			
		}
		// Sameness is judged by subject id rather than account id.
		if(account.getSubjectId().equals(counterAccount.getSubjectId())) {
			showAlertRes(com.cyvimex.simple.R.string.same_account);
			return  false;
		}

		// 账户类型为7、6或15时必须选择人员
		String from_acount_type = String.valueOf(account.getAccountType());
		if ("7".equals(from_acount_type) || "6".equals(from_acount_type)
				|| "15".equals(from_acount_type)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;

			}
		}

		String to_account_type = String.valueOf(counterAccount.getAccountType());
		if ("7".equals(to_account_type) || "6".equals(to_account_type)
				|| "15".equals(to_account_type)) {
			if (payee == null) {
				DialogUtil.showToast(context, "请选择人员!");
				return false;
			}
		}
		// Currency ids are looked up per account id. Accounts with different currency ids are
		// refused here with a toast; only saveExchange stores a separate amount on each side.
		if (tallyService.getCurrencyId(account.getAccountId()) != tallyService
				.getCurrencyId(counterAccount.getAccountId())) {
				DialogUtil.showToast(context, "对不起,不同币种账户间不能进行该操作!");
			
			return false;
		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		voucher.setPic(imagePath);

		mainEntry.setInputAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());
		mainEntry.setAmount(amount);
		
		counterEntry.setSubjectId(counterAccount.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);
		return true;
	}

	/**
	 * Two-entry save for code 90. The counter entry takes the category's subject, and the account,
	 * category and payee are all required.
	 */
	private boolean savePayFor(double amount, Date tradeTime) {
		if (account == null) {
			showAlertRes(com.cyvimex.simple.R.string.loan_account_null);
			return false;
		}
		if (category == null) {
			showAlertRes(com.cyvimex.simple.R.string.category_null);
			return false;
		}

		if (payee == null) {
			showAlertRes(com.cyvimex.simple.R.string.payee_choose);
			return false;

		}

		String newTags = tallyService.buildTags(
				tagsEdit.getText().toString(), voucher.getVoucherId());

		voucher.setTags(newTags == null ? "" : newTags);
		voucher.setPayeeId(payee == null ? null : payee.getPayeeId());
		voucher.setRemark(remark);
		voucher.setTradeTime(tradeTime);
		voucher.setPic(imagePath);

		mainEntry.setInputAmount(amount);
		mainEntry.setSubjectId(account.getSubjectId());
		mainEntry.setAmount(amount);

		counterEntry.setSubjectId(category.getSubjectId());
		counterEntry.setInputAmount(amount);
		counterEntry.setAmount(amount);
		
		tallyService.saveVoucher(voucher, mainEntry,counterEntry);

		return true;
	}

	/**
	 * Loads the stored voucher and its entries 0 and 1, then fills the fields that updateVoucher
	 * reads when saving. It must run after inflateTemplateByBizType, because its cases write to
	 * the text and interest views that the template's setup calls bind.
	 */
	private void loadVoucherData() {
		voucher = (Voucher) tallyService.findById(voucherId, Voucher.class);
		mainEntry = tallyService.findEntry(voucherId, 0);
		counterEntry = tallyService.findEntry(voucherId, 1);
		// The ids read from the intent are replaced by the main entry's subject and mate subject,
		// so the stored entry decides which accounts and category are loaded below.
		subjectId=mainEntry.getSubjectId();
		mateSubjectId = mainEntry.getMateSubjectId();
		// The amount shown is the counter entry's input amount, which leaves out any fee. For
		// example, a main entry of 105 with a fee of 5 shows 100.
		amount = counterEntry.getInputAmount();
		amountText.setText(AmountUtil.formatAmount(counterEntry.getInputAmount().toString()));
		
		imagePath = voucher.getPic();
		Logger.log("robet", "TallyEditActvity initVoucherData() imagePath="+imagePath);
		// The decoded bitmap is applied only when it is non-null, so a voucher without a usable
		// picture keeps the icon's existing image.
		imageBitmap = DialogUtil.decodeSampledBitmap(imagePath);
		if(imageBitmap!=null) {
		  iconView.setImageBitmap(imageBitmap);
		}
		
		Logger.log("robet", "initEditIntent bizTypeId=" + bizTypeId);
		switch (bizTypeId) {
		// Income and asset cases resolve the main subject to an account and the mate subject to a
		// category. Codes 11 and 20 show the account name formatted with its type through
		// formatAccountName; codes 12, 13 and 22 show the bare subject name.
		case 11:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(mateSubjectId, Subject.class);
			Subject subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
		    accountText.setText(formatAccountName(account.getAccountType(),subject.getSubjectName()));
			categoryText.setText(formatCategoryName(category));
			break;
		
		case 12:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			categoryText.setText(formatCategoryName(category));
			break;
		
		case 13:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			categoryText.setText(formatCategoryName(category));
			break;
		
		case 20:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
		    accountText.setText(formatAccountName(account.getAccountType(),subject.getSubjectName()));
			categoryText.setText(formatCategoryName(category));
			break;
			
		case 22:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			categoryText.setText(formatCategoryName(category));
			break;

		// Account-pair cases resolve subject and mate subject to account and counterAccount, and
		// each field shows its subject's name.
		case 30:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			Subject fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			Subject toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
		    break;
		    
		case 31:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
		    fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
		    break;
		    
		case 32:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		case 34:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
		    fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		case 40:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;
			
		case 41:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		case 42:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;
			
		case 43:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		case 50:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		// For the exchange, the two amount fields get the stored booked amounts and each currency
		// label comes from its account's subject. The rate is fetched from tallyService, not
		// derived from the amounts, and shown with the pattern #0.0000.
		case 60:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			
			((TextView) findViewById(com.cyvimex.simple.R.id.tally_exchange_from_amount_text)).setText(""+mainEntry.getAmount());
			((TextView) findViewById(com.cyvimex.simple.R.id.tally_exchange_to_amount_text)).setText(""+counterEntry.getAmount());
			
			fromCurrencyText.setText(tallyService.findCurrencyName(account.getSubjectId()));
			toCurrencyText.setText(tallyService.findCurrencyName(counterAccount.getSubjectId()));
			Double rate = tallyService.findExchangeRate(account, counterAccount);
			
			rateText.setText(
					AmountFormatter.format(rate, "#0.0000"));
			break;

		// Fee cases resolve the accounts from the entries' own subjects. With a stored fee entry,
		// the category and the interest field come from that entry. Without one, the category
		// falls back to the counter account's co-subject when it has one, and the interest field
		// shows 0.00.
		case 70:
			extraEntry = tallyService.findEntry(voucherId, 2);
			account = tallyService.findAccount(mainEntry.getSubjectId());
			counterAccount = tallyService.findAccount(counterEntry.getSubjectId());
			amountText.setText(""+counterEntry.getAmount());
			if(extraEntry!=null) {
				category = (Subject) tallyService.findById(extraEntry.getSubjectId(), Subject.class);
				interestEdit.setText(""+extraEntry.getAmount());
			} else{
				Integer coSubjectId = counterAccount.getCoSubjectId();
				if(coSubjectId!=null) {
				   category =  (Subject) tallyService.findById(coSubjectId, Subject.class);
				}
				interestEdit.setText("0.00");
			}
			String fromSubjectName = ((Subject) tallyService.findById(
					account.getSubjectId(), Subject.class)).getSubjectName();
			String toSubjectName = ((Subject) tallyService.findById(
					counterAccount.getSubjectId(), Subject.class)).getSubjectName();
			accountText.setText(fromSubjectName);
			counterAccountText.setText(toSubjectName);
			categoryText.setText(formatCategoryName(category));
			break;

		case 71:
			extraEntry = tallyService.findEntry(voucherId, 2);
			amountText.setText(""+counterEntry.getAmount());
			account = tallyService.findAccount(mainEntry.getSubjectId());
			counterAccount = tallyService.findAccount(counterEntry.getSubjectId());
			if(extraEntry!=null) {
				category = (Subject) tallyService.findById(extraEntry.getSubjectId(), Subject.class);
				interestEdit.setText(""+extraEntry.getAmount());
			} else{
				Integer coSubjectId = counterAccount.getCoSubjectId();
				if(coSubjectId!=null) {
				   category =  (Subject) tallyService.findById(coSubjectId, Subject.class);
				}
				interestEdit.setText("0.00");
			}
			fromSubjectName = ((Subject) tallyService.findById(
					account.getSubjectId(), Subject.class)).getSubjectName();
			accountText.setText(fromSubjectName);
			toSubjectName = ((Subject) tallyService.findById(
					counterAccount.getSubjectId(), Subject.class)).getSubjectName();
			counterAccountText.setText(toSubjectName);
			categoryText.setText(formatCategoryName(category));
			break;

		// Codes 80 and 81 resolve both accounts but fill only the account field, which is the only
		// one the receipt template binds.
		case 80:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			break;

		case 81:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			break;
			
		// Code 90 pairs an account with a category, which is the pairing savePayFor expects.
		case 90:
			account = tallyService.findAccount(subjectId);
			category = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			subject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			accountText.setText(subject.getSubjectName());
			categoryText.setText(formatCategoryName(category));
			break;
			
		case 91:
			account = tallyService.findAccount(subjectId);
			counterAccount = tallyService.findAccount(mateSubjectId);
			fromSubject = (Subject) tallyService.findById(
					subjectId, Subject.class);
			toSubject = (Subject) tallyService.findById(
					mateSubjectId, Subject.class);
			accountText.setText(fromSubject.getSubjectName());
			counterAccountText.setText(toSubject.getSubjectName());
			break;

		// Unlike cases 70 and 71, no fallback category is looked up when there is no fee entry,
		// and the interest field keeps its current text. categoryText is filled only when a
		// category is set.
		case 92:
			extraEntry = tallyService.findEntry(voucherId, 2);
			account = tallyService.findAccount(mainEntry.getSubjectId());
			counterAccount = tallyService.findAccount(counterEntry.getSubjectId());
			fromSubjectName = ((Subject) tallyService.findById(
					account.getSubjectId(), Subject.class)).getSubjectName();
			accountText.setText(fromSubjectName);
			toSubjectName = ((Subject) tallyService.findById(
					counterAccount.getSubjectId(), Subject.class)).getSubjectName();
			counterAccountText.setText(toSubjectName);
			if(extraEntry!=null) {
				category = (Subject) tallyService.findById(
						extraEntry.getSubjectId(), Subject.class);
				interestEdit.setText(""+extraEntry.getAmount());
			} 
			if(category!=null) {
		      categoryText.setText(formatCategoryName(category));
			}
			break;

		default:
			break;
		}
	    
	}
    
	/**
	 * Shows the date, payee, remark and tags taken from the intent. payeeText is left untouched
	 * when no payee was given.
	 */
	private void refreshDisplay() {
		dateText.setText(DateUtil.format(tradeTime));
		if (payee != null) {
			payeeText.setText(payee.getPayeeName());
		}

		remarkHelper.setRemark(remark);
		showTags(tags);

	}

	/**
	 * Chooses the template from bizType's code. Several codes share a layout: 11 and 20 use the
	 * income template, 41 to 43 the payfor template, and 80 and 81 the receipt template. A code
	 * not listed inflates nothing.
	 */
	private void inflateTemplateByBizType() {
		switch (bizType.getBizTypeCode()) {
		case 9:
			inflatePaymentTemplate();
			break;
		case 11:
			inflateIncomeTemplate();
			break;
		case 12:
			inflateTardyIncomeTemplate();
			break;
		case 13:
			inflateAssetsAscTemplate();
			break;
		case 20:
			inflateIncomeTemplate();
			break;
		case 22:
			inflateAssetsDescTemplate();
			break;
		case 30:
			inflateTransferTemplate();
			break;
		case 31:
			inflateWithdrawTemplate();
			break;
		case 32:
			inflateDepositTemplate();
			break;
		case 34:
			inflateCreditTemplate();
			break;
		case 40:
			inflateBorrowOutTemplate();
			break;
		case 41:
			inflatePayforTemplate();
			break;
		case 42:
			inflatePayforTemplate();
			break;
		case 43:
			inflatePayforTemplate();
			break;
		case 50:
			inflateBorrowInTemplate();
			break;
		case 60:
			inflateExchangeTemplate();
			break;
		case 70:
			inflatePaymentAmountTemplate();
			break;
		case 71:
			inflateReturnAmountTemplate();
			break;
		case 80:
			inflateReceiptTemplate();
			break;
		case 81:
			inflateReceiptTemplate();
			break;
		case 90:
			inflateUnapplyTemplate();
			break;
		case 91:
			inflateAssetsPurchaseTemplate();
			break;
		case 92:
			inflateAssetsRealizationTemplate();
			break;
		default:
			break;
		}
		
	}

	// 模板处理

	private void inflateIncomeTemplate() {
		// Used for codes 11 and 20. Its account and category fields use clickListener instead of
		// templateClickListener, and amountLayout is shown only after the fields are set up.
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_in,
				templateLayout);
		setupAccountText(com.cyvimex.simple.R.id.tally_in_account_text,
				clickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_in_category_text,
				clickListener);
		amountLayout.setVisibility(View.VISIBLE);
		
	}

	/**
	 * Used for code 9. Like the income template, its fields use clickListener.
	 */
	private void inflatePaymentTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_payment,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_payment_account_text,
				clickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_payment_interest_text, clickListener);
	}

	/**
	 * Used for code 30; it binds the outgoing and incoming account fields.
	 */
	private void inflateTransferTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_transfer,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_transfer_out_account_text,
				templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_transfer_in_account_text,
				templateClickListener);
	}

	/**
	 * Used for code 50; it binds the fund and debt account fields.
	 */
	private void inflateBorrowInTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_borrow_in,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_borrow_fund_account_text,
				templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_borrow_debt_account_text,
				templateClickListener);
	}

	/**
	 * Used for code 40; it binds the fund and debt account fields.
	 */
	private void inflateBorrowOutTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_borrow_out,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_borrow_out_fund_account_text,
				templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_borrow_out_debt_account_text,
				templateClickListener);
	}

	/**
	 * Used for code 71. The interest field bound here is what updateVoucher reads as the fee for
	 * saveDepositWithFee.
	 */
	private void inflateReturnAmountTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_return_amount, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_receipt_account_text,templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_receipt_receipt_account_text,templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_receipt_category_text,templateClickListener);
		setupInterestEdit(com.cyvimex.simple.R.id.tally_receipt_amount_interest_text);
	}

	/**
	 * Used for code 70. Its interest field supplies the fee for saveLoanWithFee.
	 */
	private void inflatePaymentAmountTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_payment_amount, templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_payment_account_text,templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tally_payment_debt_account_text,templateClickListener);
		setupCategoryText(com.cyvimex.simple.R.id.tally_payment_interest_category_text,templateClickListener);
		setupInterestEdit(com.cyvimex.simple.R.id.tally_payment_amount_interest_text);
	}

	/**
	 * Used for code 34; it binds the asset and credit account fields.
	 */
	private void inflateCreditTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_credit,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tallycredit_assert_account_text,
				templateClickListener);
		setupCounterAccountText(com.cyvimex.simple.R.id.tallycredit_credit_account_text,
				templateClickListener);

	}

	/**
	 * Used for codes 80 and 81; it binds only the account field.
	 */
	private void inflateReceiptTemplate() {
		templateLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(com.cyvimex.simple.R.layout.tally_template_receipt,
				templateLayout);
		amountLayout.setVisibility(View.VISIBLE);
		setupAccountText(com.cyvimex.simple.R.id.tally_receipt_account_text,
				templateClickListener);
	}

   /**
    * Used for codes 41, 42 and 43; it binds the account and debt account fields.
    */
   private void inflatePayforTemplate() {
	   templateLayout.removeAllViews();
	   LayoutInflater inflater = LayoutInflater.from(context);
	   inflater.inflate(com.cyvimex.simple.R.layout.tally_template_payfor, templateLayout);
	   amountLayout.setVisibility(View.VISIBLE);
	   setupAccountText(com.cyvimex.simple.R.id.tally_payfor_account_text,templateClickListener);
	   setupCounterAccountText(com.cyvimex.simple.R.id.tally_payfor_debt_account_text,templateClickListener);
	}

	/**
	 * Applies results from the picker screens by request code. Code 5 replaces the tag list, 10
	 * the category, 11 the account, 12 the counter account and 13 the payee, each also updating
	 * its text view. A null result Intent changes nothing, a missing int extra reads as 0, and the
	 * superclass is called last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 4) {
			if (data != null) {
				data.getStringArrayExtra("payees");
			}

		} else if (requestCode == 5) {
			if (data != null) {
				// The log line calls tags.size(), so the tags extra must be present whenever data
				// is non-null.
				tags = (List) data.getSerializableExtra("tags");
				Logger.log("robet", "TallyEditActivity onActivityResult tagList="
						+ tags.size());
				showTags(tags);

			}

		} else if (requestCode == 6) {
			if (data != null) {
				data.getStringExtra("account_add");
			}

		} else if (requestCode == 9) {
			if (data != null) {
				data.getStringExtra("currency");
			}

		} else if (requestCode == 10) {
			if (data != null) {
				int categoryId = data.getIntExtra("add_category_id", 0);

				// The category text changes only when the returned id resolves to a subject.
				category = (Subject) tallyService.findById(categoryId, Subject.class);
				if (category != null) {
					categoryText.setText(category.getSubjectName());
				}

			}

		} else if (requestCode == 11) {
			if (data != null) {
				int accountId = data.getIntExtra("account_add_id", 0);
				// The label comes from getAccountNameById whatever findById returns.
				account = (Account) tallyService.findById(accountId, Account.class);
				accountText.setText(tallyService.getAccountNameById(accountId));
			}

		} else if (requestCode == 12) {
			if (data != null) {
				int accountId = data.getIntExtra("account_add_id", 0);
				counterAccount = (Account) tallyService.findById(accountId, Account.class);
				counterAccountText.setText(tallyService.getAccountNameById(accountId));
			}

		} else if (requestCode == 13) {
			if (data != null) {
				int payeeId = data.getIntExtra("add_payee_id", 0);
				payee = (Payee) tallyService.findById(payeeId, Payee.class);
				if (payee != null) {
					payeeText.setText(payee.getPayeeName());
				}

			}

		}

		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order is needed. The intent must be read before bizType picks the template.
		// setContentView must come before initViews looks up its views, and initViews before a
		// template is inflated into templateLayout. The template must exist before loadVoucherData
		// writes to its fields.
		super.onCreate(savedInstanceState);
		initEditIntent(getIntent());
		setContentView(com.cyvimex.simple.R.layout.tally);
		initViews();
		inflateTemplateByBizType();
		// Shows tradeTime, payee, remark and tags as read from the intent. loadVoucherData then
		// fills amount, accounts, category and image from the stored voucher.
		refreshDisplay();
		refreshTitles();
		loadVoucherData();

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

}
