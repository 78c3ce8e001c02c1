/*
 * Shows the entry screen for one biz type. onCreate reads the biz type from the intent extras,
 * inflates the matching form template into templateLayout, and builds a slide-up drop panel that
 * holds a paged grid of favorite templates and a list of drop items. Each inflate method swaps the
 * form, wires its account, counter-account and category fields, and posts loader runnables that
 * fill them in afterwards. Picker results come back through onActivityResult and set the account,
 * counterAccount, category, payee and tags fields, which save() passes to the tally service method
 * picked by bizTypeId. A receiver registered in onCreate and released in onDestroy handles
 * template-change broadcasts.
 */
package com.cyvimex.activity.tally;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvimex.common.util.AmountUtil;
import com.cyvimex.common.util.DateUtil;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.domain.Account;
import com.cyvimex.domain.Payee;
import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;
import com.cyvimex.widget.ScrollLayout;

import java.util.Date;
import java.util.List;

/**
 * Holds the form and drop-panel state for one biz type; the account, category, payee, tags, amount
 * and service fields it uses are inherited from AbstractTallyActivity.
 */
public class TallyActivity extends AbstractTallyActivity {

    /**
     * Loaded once by loadAnimations in onCreate, so the drop panel must not be shown or hidden
     * before onCreate has run.
     */
    private Animation slideUpIn;
    private Animation slideDownOut;
    
    /**
     * The pager inside the drop panel; buildTemplateGrid fills it with one GridView per page, and
     * DropPageListener gets its page changes.
     */
    ScrollLayout scrollLayout;
    
    /**
     * Favorite templates from findByFavorite("1"); its size sets pageCount, and each grid page
     * adapter gets the whole list plus its page index.
     */
    List templates;
    int pageIndex = 0;
    int selectedId = -1;
    /**
     * Set by buildTemplateGrid and read by updatePageDots, so the dots must be redrawn after each
     * grid rebuild to stay in step with the pages.
     */
    private int pageCount;
    /**
     * Container that each inflate method clears and refills with one form layout, so only one
     * template's views are attached at a time.
     */
    private FrameLayout templateLayout;
    /**
     * The shared amount row; every template shows it except the exchange template, which takes its
     * amounts from its own fields.
     */
    private LinearLayout amountLayout;
    private LinearLayout pageIndicatorLayout;

    private ImageView editButton;
    private ListView dropList;
    private GridView gridView;
    private ImageView dotView;
    private TextView saveTemplateButton;
    /**
     * Title editor that alternates with subTitleText; toggleTitleEdit decides which one to show by
     * checking whether subTitleText is visible.
     */
    private EditText titleEdit;
    private ImageView titleArrowImage;
    private TextView subTitleText;
    private LinearLayout dropIncludeLayout;
    private LinearLayout titleDropLayout;
    /**
     * Set once by initDropLayout and used as the null guard against inflating the drop layout
     * twice.
     */
    private View dropView;
    private DropListAdapter dropAdapter;
    /**
     * Read from the "tally_only" extra; it stays false when the activity starts without extras.
     */
    boolean tallyOnly;
    List dropItems;
    
    /**
     * Tracks whether the drop panel is open, so the back key can close the panel before it leaves
     * the screen.
     */
    boolean dropShowing = false;
    /**
     * Set to 1 only when the launching intent carries extras.
     */
    private int fromExtras = 0;
    
    /**
     * Registered for "com.cyvimex.template.changed" in onCreate and unregistered in onDestroy; the
     * two calls must stay paired.
     */
    private BroadcastReceiver templateReceiver = new TemplateChangedReceiver(this);

    /**
     * One listener shared by the payee, tag, save, again, icon, edit, title-drop and save-template
     * views; the in and payment templates also use it for their account and category fields.
     */
    private android.view.View.OnClickListener clickListener = new TallyClickListener(this);

    /**
     * Branches on requestCode alone and ignores each branch when data is null; resultCode is only
     * passed on to super, which is always called last, even for codes that match no branch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        
        if (requestCode == 4){
            if (data != null){
                String[] names =data.getStringArrayExtra("payees");   
            }
            
        }else if (requestCode == 5){
            if (data != null){
                // Replaces the whole tag list with the one the picker returned and redraws it.
                tags = (List)data.getSerializableExtra("tags");
                showTags(tags);
            }
        }else if (requestCode == 9){
            if (data != null){
                String currencyName = data.getStringExtra("currency");
            }
           
        }else if (requestCode == 10){
            if (data != null){
                // A missing extra gives id 0; the label changes only when findById returns a
                // category.
                int categoryId = data.getIntExtra("add_category_id", 0);
                category = (Subject) tallyService.findById(categoryId, Subject.class);
                if (category != null){
                    categoryText.setText(category.getSubjectName());
                }
            }
        }else if (requestCode == 11){
            if (data != null){
                int accountId = data.getIntExtra("account_add_id", 0);
                // account is replaced even if findById returns null, and the label takes its text
                // from the service's name lookup for the same id.
                account = (Account) tallyService.findById(accountId, Account.class);
                accountText.setText(tallyService.getAccountNameById(accountId));
            }
        }else if (requestCode == 12){
            if (data != null){
                int accountId = data.getIntExtra("account_add_id", 0);
                // The counter-account label changes only when the lookup finds an account.
                counterAccount = (Account) tallyService.findById(accountId, Account.class);
                if (counterAccount!=null){
                    counterAccountText.setText(tallyService.getAccountNameById(accountId));
                }
                
                // For biz types 70 and 71 the category follows the chosen counter account: when
                // that account has a co-subject id, the category becomes that subject.
                if ( (bizTypeId==71 || bizTypeId==70) && counterAccount!=null && counterAccount.getCoSubjectId()!=null){
                    category =  (Subject)tallyService.findById( counterAccount.getCoSubjectId(), Subject.class);
                    categoryText.setText(formatCategoryName(category));
                }
            }
        }else if (requestCode == 13){
            if (data != null){
                int payeeId = data.getIntExtra("add_payee_id", 0);
               
                // payee and its label change only when the service finds the id, so an extra that
                // is missing (id 0) and not found leaves the label as it was.
                payee = (Payee) tallyService.findById(payeeId, Payee.class);
                if (payee!=null){
                    payeeText.setText(payee.getPayeeName());
                }
                
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without extras, bizTypeId and bizType keep the values they already hold; with extras and
        // no "biz_type_id", the id defaults to 11.
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() != null ){
            fromExtras = 1;
            bizTypeId = getIntent().getIntExtra("biz_type_id", 11); 
            bizType = tallyService.findBizType(bizTypeId);
            tallyOnly = getIntent().getBooleanExtra("tally_only", false);
        }
        // The order matters: initViews finds templateLayout, amountLayout and saveTemplateButton,
        // which the template inflation needs; initDropLayout must create dropView, dropList and
        // the pager before initDropData fills them; refreshTitles needs titleEdit and bizType.
        setContentView(R.layout.tally);
        initViews();
        inflateTemplateForBizType();    
        loadAnimations(this);
        initDropLayout();
        initDropData();
        refreshTitles();
        
        
        // Registered after the views and drop data are built, so a template-change broadcast
        // cannot arrive before the drop panel exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.cyvimex.template.changed");
        this.registerReceiver(templateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Releases the receiver registered in onCreate before the activity is torn down.
        this.unregisterReceiver(templateReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back with the panel open only closes the panel and consumes the key; otherwise the
        // default back handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && dropShowing) {
            hideDropLayout();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each inflate method follows the same order: clear the container, inflate the form into it,
     * set the amount row's visibility, let initTemplateViews prepare the shared views, bind each
     * field by id, then hide the save-template button.
     */
    private void inflateUnapplyTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_unapply, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_unapply_account_text, accountClickListener);
        setupCategoryText(R.id.tally_unapply_category_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        // The loaders are posted to the text views, so they run later on the UI thread after this
        // method returns, once the new views are attached.
        accountText.post(new UnapplyAccountLoader(this));
        categoryText.post(new UnapplyCategoryLoader(this));
        
    }

    private void inflateAssetsAscTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_assets_asc, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_asserts_asc_account_text, accountClickListener);
        setupCategoryText(R.id.tally_asserts_asc_category_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new AssetsAscAccountLoader(this));
        categoryText.post(new AssetsAscCategoryLoader(this));
    }
    
    private void inflateAssetsDescTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_assets_desc, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_asserts_desc_account_text, accountClickListener);
        setupCategoryText(R.id.tally_asserts_desc_category_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new AssetsDescAccountLoader(this));
        categoryText.post(new AssetsDescCategoryLoader(this));
    }
    
    private void inflateAssetsRealizationTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_assets_realization, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_assertsreal_store_account_text, accountClickListener);
        // The realization form has a second account (counterAccount), a category and an interest
        // field; save() case 92 reads interestEdit as income.
        setupCounterAccountText(R.id.tally_assertsreal_assert_account_text, accountClickListener);
        setupCategoryText(R.id.tally_assertsreal_category_text, accountClickListener);
        setupInterestEdit(R.id.tally_assertsreal_income_text);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new RealizationStoreAccountLoader(this));
        counterAccountText.post(new RealizationAssetAccountLoader(this));
        categoryText.post(new RealizationCategoryLoader(this));
    }

    private void inflateAssetsPurchaseTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_assets_purchase, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_asserts_purchase_fund_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_asserts_purchase_asset_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new PurchaseFundAccountLoader(this));
        counterAccountText.post(new PurchaseAssetAccountLoader(this));
    }

    /**
     * Only the fund account gets a posted loader; the debt side is looked up at once as the
     * account of type "-6".
     */
    private void inflateBorrowInTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_borrow_in, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_borrow_fund_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_borrow_debt_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new BorrowInFundAccountLoader(this));
        counterAccount = tallyService.findAccountByType("-6");
        if (counterAccount != null){
            counterAccountText.setText(tallyService.getAccountName(counterAccount));
        }
        // With no "-6" account, a confirm dialog asks whether to create one, and
        // BorrowInCreateDebtAccountListener handles the answer.
        if (counterAccount == null) {
            DialogUtil.showConfirmDialog(context, "温馨提示", "您还没有应付款账户,是否新建一个?",
                    new BorrowInCreateDebtAccountListener(this));
        }
    }
    
    private void inflateBorrowOutTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_borrow_out, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_borrow_out_fund_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_borrow_out_debt_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new BorrowOutFundAccountLoader(this));
        // Same pattern as borrow-in, but the counter account is the account of type "-5".
        counterAccount = tallyService.findAccountByType("-5");
        if (counterAccount != null){
            counterAccountText.setText(tallyService.getAccountName(counterAccount));
        }
        if (counterAccount == null) {
            DialogUtil.showConfirmDialog(context, "温馨提示", "您还没有应收款账户,是否新建一个?",
                    new BorrowOutCreateDebtAccountListener(this));
        }
    }
    
    private void inflateReturnAmountTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_return_amount, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_receipt_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_receipt_receipt_account_text, accountClickListener);
        setupCategoryText(R.id.tally_receipt_category_text, accountClickListener);
        setupInterestEdit(R.id.tally_receipt_amount_interest_text);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new ReturnAmountAccountLoader(this));    
        // The counter account is looked up at once as the account of type "-5", while the fund
        // account and category are filled by posted loaders.
        counterAccount = tallyService.findAccountByType("-5");
        counterAccountText.setText(tallyService.getAccountName(counterAccount));
        categoryText.post(new ReturnAmountCategoryLoader(this));
        // The dialog is shown after the category loader is posted, so that loader still runs
        // whatever the user answers.
        if (counterAccount == null) {
            DialogUtil.showConfirmDialog(context, "温馨提示", "您还没有应收款账户,是否新建一个?",
                    new ReturnAmountCreateDebtAccountListener(this));
        }
    }
    
    private void inflatePaymentAmountTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_payment_amount, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_payment_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_payment_debt_account_text, accountClickListener);
        setupCategoryText(R.id.tally_payment_interest_category_text, accountClickListener);
        setupInterestEdit(R.id.tally_payment_amount_interest_text);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new PaymentAmountAccountLoader(this));
        // The repayment form uses the account of type "-6" as its counter account and asks to
        // create one when none exists.
        counterAccount = tallyService.findAccountByType("-6");
        if (counterAccount != null){
            counterAccountText.setText(tallyService.getAccountName(counterAccount));
        }
        categoryText.post(new PaymentAmountCategoryLoader(this));
        if (counterAccount == null) {
            DialogUtil.showConfirmDialog(context, "温馨提示", "您还没有应付款账户,是否新建一个?",
                    new PaymentAmountCreateDebtAccountListener(this));
        }
    }

    private void inflateCreditTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_credit, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();   
        setupAccountText(R.id.tallycredit_assert_account_text, accountClickListener);
        setupCounterAccountText(R.id.tallycredit_credit_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new CreditAssetAccountLoader(this));    
        counterAccountText.post(new CreditAccountLoader(this));
    }
    
    /**
     * Binds only the receipt account field; counterAccount is set straight to the "-5" account and
     * no loaders are posted.
     */
    private void inflateReceiptTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_receipt, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();   
        setupAccountText(R.id.tally_receipt_account_text, accountClickListener);
        counterAccount = tallyService.findAccountByType("-5");
        saveTemplateButton.setVisibility(View.GONE);
        
    }
    
    /**
     * Used for biz codes 41, 42 and 43; save() sends each of them to saveLoanOut.
     */
    private void inflatePayforTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_payfor, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_payfor_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_payfor_debt_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new PayforAccountLoader(this)); 
        counterAccountText.post(new PayforDebtAccountLoader(this));
        
    }

    private void inflateTardyIncomeTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_tardy_income, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_tardy_income_account_text, accountClickListener);
        setupCategoryText(R.id.tally_tardy_income_category_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new TardyIncomeAccountLoader(this));
        categoryText.post(new TardyIncomeCategoryLoader(this));
        
    }

    /**
     * The transfer, withdraw, deposit and credit forms share this two-account shape: accountText
     * and counterAccountText, each filled by its own posted loader.
     */
    private void inflateTransferTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_transfer, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_transfer_out_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_transfer_in_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new TransferOutAccountLoader(this));
        counterAccountText.post(new TransferInAccountLoader(this));
        
    }

    private void inflateDepositTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_deposit, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_deposit_cash_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_deposit_save_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new DepositCashAccountLoader(this));
        counterAccountText.post(new DepositSaveAccountLoader(this));
    } 

    private void inflateWithdrawTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_withdraw, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        setupAccountText(R.id.tally_withdraw_pick_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_withdraw_cash_account_text, accountClickListener);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new WithdrawPickAccountLoader(this));
        counterAccountText.post(new WithdrawCashAccountLoader(this));
    }

    /**
     * The amount row is hidden here because the exchange records separate from and to amounts, not
     * the single amount field.
     */
    private void inflateExchangeTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_exchange, templateLayout);
        amountLayout.setVisibility(View.GONE);
        initTemplateViews();
        setupAccountText(R.id.tally_exchange_out_account_text, accountClickListener);
        setupCounterAccountText(R.id.tally_exchange_in_account_text, accountClickListener);
        // save() reads fromAmountText, toAmountText and rateText for code 60, and
        // these setups fill them.
        setupFromAmountText(R.id.tally_exchange_from_amount_text, R.id.tally_exchange_from_currency_text);
        setupToAmountText(R.id.tally_exchange_to_amount_text, R.id.tally_exchange_to_currency_text);
        setupRateText(R.id.tally_exchange_rate_text);
        saveTemplateButton.setVisibility(View.GONE);
        accountText.post(new ExchangeOutAccountLoader(this));
        counterAccountText.post(new ExchangeInAccountLoader(this));
    }

    /**
     * Binds the shared amount field to the custom keyboard, wires the common buttons and fields,
     * and sets the date label to today's date.
     */
    private void initViews() {
        
        amountText = (TextView) findViewById(R.id.tally_amount);
        // The amount field takes its input from the activity's keyboard helper; showTitleEdit
        // hides that keypad so it does not cover the title editor.
        keyboard.bind(amountText,true);
       
        {// common views

            setupDateView(R.id.tally_date_layout, R.id.tally_date_text);
            setupPayeeText(R.id.tally_payee_text, clickListener);
            setupTagText(R.id.tally_tag_text, clickListener);
            setupButton(R.id.tally_save_btn, clickListener);
            setupButton(R.id.tally_title_save_btn, clickListener);
            setupButton(R.id.tally_again, clickListener);
            ((TextView) findViewById(R.id.tally_date_text)).setText(DateUtil.formatToday(context));
        }
        
        templateLayout = (FrameLayout) findViewById(R.id.tally_template_layout);
        amountLayout = (LinearLayout) findViewById(R.id.tally_amount_layout);
        titleArrowImage = (ImageView) findViewById(R.id.title_arrow_img);
        titleEdit = (EditText) findViewById(R.id.tally_title_edit);
        subTitleText = (TextView) findViewById(R.id.tally_sub_title_text);
        iconView = (ImageView) findViewById(R.id.tally_icon);
        iconView.setOnClickListener(clickListener);
        editButton = (ImageView) findViewById(R.id.edit_btn);
        editButton.setOnClickListener(clickListener);
        // Kept disabled until showDropLayout enables it, so the rename control only works once the
        // drop panel has been opened.
        editButton.setEnabled(false);
        titleDropLayout = (LinearLayout) findViewById(R.id.tally_title_drop_layout);
        titleDropLayout.setOnClickListener(clickListener);
        dropIncludeLayout = (LinearLayout) findViewById(R.id.tally_drop_include_layout);
        saveTemplateButton = (TextView) findViewById(R.id.tally_save_template_btn);
        saveTemplateButton.setOnClickListener(clickListener);
        
    }
    
    /**
     * Both animations are kept in fields and reused each time the drop panel opens or closes.
     */
    private void loadAnimations(Context context) {
        slideUpIn = AnimationUtils.loadAnimation(context, R.anim.slide_up_in);
        slideDownOut = AnimationUtils.loadAnimation(context, R.anim.slide_down_out);
     }

    /**
     * Uses the sub-title's visibility as the state: a visible sub-title means the editor is
     * closed, so the call opens it, and otherwise it closes it.
     */
    final void toggleTitleEdit(){
        if (subTitleText.getVisibility() == View.VISIBLE){
            showTitleEdit();
        }else{
            hideTitleEdit();
        }
    }
    
    private void showTitleEdit(){
        subTitleText.setVisibility(View.GONE);
        titleEdit.setVisibility(View.VISIBLE);
        // Puts the cursor at the length of the trimmed text, which is the end of the text when the
        // name has no surrounding spaces.
        titleEdit.setSelection(titleEdit.getText().toString().trim().length());
        titleEdit.requestFocus();
        if (keyboard.isKeypadShowing()){
            keyboard.hide();
        }
    }
    
    /**
     * Closing the editor commits the name only when its trimmed text is non-empty, so an emptied
     * title leaves the biz type and the sub-title as they were.
     */
    private void hideTitleEdit(){
        subTitleText.setVisibility(View.VISIBLE);
        titleEdit.setVisibility(View.GONE);
        titleEdit.clearFocus();
        String name = titleEdit.getText().toString().trim();
        if (name!=null && !"".equals(name)){
            //确认名字
            bizType.setBizTypeName(name);
            // Saves the renamed biz type, then broadcasts "com.cyvimex.main.changed" so other
            // screens listening for it can reload the name.
            tallyService.update(bizType);
            subTitleText.setText(name);
            Intent mIntent = new Intent("com.cyvimex.main.changed");
            sendBroadcast(mIntent);
        }  
    }

    /**
     * Inflating with a non-null root attaches the layout to dropIncludeLayout and returns that
     * root, so dropView is the include container and show or hide act on all of it.
     */
    private void initDropLayout() {
        if (dropView == null){
            dropView = LayoutInflater.from(context).inflate(R.layout.tally_drop, dropIncludeLayout);   
            scrollLayout = (ScrollLayout) dropView.findViewById(R.id.tally_drop_scroll);
            pageIndicatorLayout = (LinearLayout)dropView.findViewById(R.id.tally_drop_page_layer);
            dropList = (ListView) dropView.findViewById(R.id.tally_drop_list);
            dropList.setOnItemClickListener(dropItemListener);
            scrollLayout.setPageChangeListener(new DropPageListener(this));
        }
    }

    /**
     * Starts the slide-up animation, makes the panel visible, sets dropShowing for the back key
     * and enables the rename button.
     */
    final void showDropLayout() {
        Log.d("devtag", "TallyEditActivity showDropLayout");
        dropView.startAnimation(slideUpIn);
        dropView.setVisibility(View.VISIBLE);
        dropShowing = true;
        // The open panel also offers to rename the biz type.
        editButton.setEnabled(true);
        
    }

    /**
     * INVISIBLE keeps the panel's space in the layout, while GONE would give it up.
     */
    final void hideDropLayout() {
        Log.d("devtag", "TallyEditActivity hideDropLayout");
        dropView.startAnimation(slideDownOut);
        dropView.setVisibility(View.INVISIBLE);
        dropShowing = false;
    }

    /**
     * Loads the favorite templates, builds the grid pages, marks page 0 in the dots, starts with
     * the panel hidden, and fills the drop list, which shows the empty view when it has no items.
     */
    private void initDropData() {
        templates = tallyService.findByFavorite("1");
        buildTemplateGrid();
        updatePageDots(0);
        dropView.setVisibility(View.INVISIBLE);
        dropList.setEmptyView(findViewById(R.id.tally_drop_template_empty));
        dropItems = tallyService.loadDropItems();
        dropAdapter= new DropListAdapter(this, context, dropItems);
        dropList.setAdapter(dropAdapter);
    }

    /**
     * Rebuilds every page. For 19 templates the slots come to 20, so ceil(20 / 10f) gives 2 pages;
     * for 20 templates ceil(21 / 10f) gives 3; with no templates there is still 1 page for the
     * extra slot.
     */
    private void buildTemplateGrid() {
        // one extra slot beyond the templates, ten per page
        pageCount = (int) (Math.ceil((templates.size() + 1) / 10f));
        // gridView is non-null only after an earlier build, so the first build skips clearing the
        // pager and later builds remove the old pages first.
        if (gridView != null){
            scrollLayout.removeAllViews();
        }
        
        for (int i = 0; i < pageCount; i++) {
            gridView = new GridView(context);
            // Page grids get ids 100, 101 and so on; each adapter gets the full template list and
            // its page index.
            gridView.setId(100 + i);         
            gridView.setAdapter(new TemplateGridAdapter(this, context, templates, i));
            gridView.setNumColumns(5);
            gridView.setHorizontalSpacing(8);
            gridView.setVerticalSpacing(8);
            gridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, dpToPx(130)));
            gridView.setOnItemClickListener(gridItemListener);
            gridView.setOnCreateContextMenuListener(this);
            scrollLayout.addView(gridView);
        }
    }

    /**
     * Public so that code outside this class can reach the handler shared by every grid page.
     */
    public AdapterView.OnItemClickListener gridItemListener = new TemplateGridItemClickListener(this);
    private AdapterView.OnItemClickListener dropItemListener = new DropItemClickListener(this);

    /**
     * Handles the account, counter-account and category fields of every template except the in and
     * payment templates, which use clickListener.
     */
    private View.OnClickListener accountClickListener = new AccountTextClickListener(this);

    /**
     * A template needs both an account and a category; if either is missing a toast is shown and
     * no dialog opens.
     */
    final void showSaveTemplateDialog() {
        if (account == null){
            showToastResId(R.string.account_null);
            return;
        }
        if (category == null){
            showToastResId(R.string.category_null);
            return;
        }
        LayoutInflater factory = LayoutInflater.from(context);
        // Inflated with no parent because the dialog builder hosts it; the name field is final so
        // SaveTemplateListener can read what the user typed.
        View templateNameEntryView = factory.inflate(R.layout.template_name_edit, null);
        final EditText templateName = (EditText) templateNameEntryView.findViewById(R.id.template_name);
     
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle("模板名称").setStyle(1)
        .setCustomView(templateNameEntryView)
        .setPositiveButton("保存", new SaveTemplateListener(this,templateName))
        .setNegativeButton("取消", new CancelTemplateListener(this));
        builder.create().show();
        
    }

    /**
     * Reloads the drop items from the service and hands the new list to the same adapter instead
     * of creating a new one.
     */
    final void refreshDropList() {
        dropItems = tallyService.loadDropItems();
        dropAdapter.setItems(dropItems);
        dropAdapter.notifyDataSetChanged();
    }

    /**
     * Redraws one dot per page, and only the dot whose index equals selectedIndex gets the pressed
     * drawable. With 3 pages and index 1 the middle dot is highlighted; an index outside 0 to
     * pageCount-1 highlights none.
     */
    final void updatePageDots(int selectedIndex) {
        pageIndicatorLayout.removeAllViews();
        for (int i = 0; i < pageCount; i++){
            dotView = new ImageView(context);
            dotView.setBackgroundResource(R.drawable.ck_state_dot_n);
            dotView.setId(i);
            if (dotView.getId() == selectedIndex){
                dotView.setBackgroundResource(R.drawable.ck_state_dot_p);
            }       
            pageIndicatorLayout.addView(dotView);
        }
    }
    
    /**
     * Used for codes 11 and 20, and the only form that shows the save-template button.
     */
    private void inflateInTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_in, templateLayout);
        initTemplateViews();
        setupAccountText(R.id.tally_in_account_text, clickListener);
        setupCategoryText(R.id.tally_in_category_text, clickListener);
        amountLayout.setVisibility(View.VISIBLE);     
        saveTemplateButton.setVisibility(View.VISIBLE);
        accountText.post(new InAccountLoader(this)); 
        categoryText.post(new InCategoryLoader(this));
    }
    
    /**
     * Chooses the form by the biz type's code. Several codes share a form (11 and 20; 41, 42 and
     * 43; 80 and 81); a code with no case leaves the current form in place.
     */
    private void inflateTemplateForBizType() {
        switch (bizType.getBizTypeCode()) {
        case 9:
            inflatePaymentTemplate();
            break;
        case 11:
            inflateInTemplate();
            break;
        case 12:
            inflateTardyIncomeTemplate();
            break;
        case 13:
            inflateAssetsAscTemplate();
            break;
        case 20:
            inflateInTemplate();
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
        }
    }
    
    /**
     * Rebuilds the form and the titles from the current bizType, so bizType must be updated before
     * this is called.
     */
    final void refreshBizTemplate() {
        inflateTemplateForBizType();
        refreshTitles();
    }
    
    private void refreshTitles(){
        titleEdit.setText(bizType.getBizTypeName());
        subTitleText.setText(bizType.getBizTypeName());
    }

    /**
     * The payment form binds its account and its interest-labelled category field with
     * clickListener.
     */
    private void inflatePaymentTemplate() {
        templateLayout.removeAllViews();
        LayoutInflater.from(context).inflate(R.layout.tally_template_payment, templateLayout);
        amountLayout.setVisibility(View.VISIBLE);
        initTemplateViews();
        // The payment template posts no loaders.
        setupAccountText(R.id.tally_payment_account_text, clickListener);
        setupCategoryText(R.id.tally_payment_interest_text, clickListener);
        saveTemplateButton.setVisibility(View.GONE);
    }

    /**
     * Returns false when no case matches, for code 16, or when a required field is missing. In
     * those cases no voucher is stored.
     */
    final boolean save() {
        // amount and remark are read from the form every time; tradeTime becomes the current time
        // only when no date was chosen, and that value stays in the field for later saves.
        boolean suc = false;
        amount = AmountUtil.parseAmount(amountText.getText().toString().trim());
        remark = remarkHelper.getRemark();
        if (tradeTime==null){
            tradeTime = new Date();
        }
        // Branches on bizTypeId, not on bizType's code. Codes 11 to 13 save income, 20 and 22
        // expense, and 30, 31, 32, 34, 80, 81 and 91 a transfer between account and
        // counterAccount.
        switch (bizTypeId) {
        case 11:
            suc = tallyService.saveIncome(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 12:
            // Code 12 needs a payee; without one a toast is shown and the break leaves suc false.
            if (payee == null){
                showShortToast("请选择人员");
                break;
            }
            suc = tallyService.saveIncome(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 13:
            suc = tallyService.saveIncome(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 16:
            showShortToast("该功能尚未完善!");
            break;
        case 20:
            suc = tallyService.saveExpense(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 22:
            suc = tallyService.saveExpense(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 30:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 31:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 32:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 34:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        // Codes 40 to 43 all go to saveLoanOut with the fund account and the counter account.
        case 40:
            suc = tallyService.saveLoanOut(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 41:
            suc = tallyService.saveLoanOut(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 42:
            suc = tallyService.saveLoanOut(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 43:
            suc = tallyService.saveLoanOut(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 50:
            suc = tallyService.saveLoanIn(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        // Each blank exchange field counts as 0: an empty rate gives 0d, while "6.5" parses to
        // 6.5. The from amount, to amount and rate go to saveExchange in place of the shared
        // amount.
        case 60:
            {
                Double fromAmount ;
                String fromInput = fromAmountText.getText().toString().trim();
                if (fromInput==null || "".equals(fromInput)){
                    fromAmount = 0d;
                }else{
                    fromAmount = Double.parseDouble(fromInput);
                }
                
                Double toAmount;
                String toInput = toAmountText.getText().toString().trim();
                if (toInput==null || "".equals(toInput)){
                    toAmount = 0d;
                }else{
                    toAmount = Double.parseDouble(toInput);
                }
                
                Double rate;
                String rateInput = rateText.getText().toString().trim();
                if (rateInput==null || "".equals(rateInput)){
                    rate = 0d;
                }else{
                    rate = Double.parseDouble(rateInput);
                }
                suc = tallyService.saveExchange(bizType, fromAmount, toAmount, rate, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            }
            break;
        // Repayment passes the main amount plus interest, where a blank interest field counts as
        // 0, along with the category chosen for the interest.
        case 70:
            {
              Double returnInterest;
              String string = interestEdit.getText().toString().trim();
              if (string==null || "".equals(string)){
                  returnInterest = 0d;
              }else{
                  returnInterest = Double.parseDouble(string);
              }
              
              suc = tallyService.saveRepaymentWithInterest(bizType, amount,returnInterest, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath);
            }            
            break;
        // Collection mirrors repayment but calls saveCollectionWithInterest.
        case 71:
            {
              Double returnInterest;
              String string = interestEdit.getText().toString().trim();
              if (string==null || "".equals(string)){
                  returnInterest = 0d;
              }else{
                  returnInterest = Double.parseDouble(string);
              }
              
              suc = tallyService.saveCollectionWithInterest(bizType, amount,returnInterest, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath);
            }            
            break;
        case 80:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        case 81:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        // Unapplied entries use the account and category but no counter account.
        case 90:
            suc = tallyService.saveUnapplied(bizType, amount, account, category, tradeTime, payee, tags, remark, imagePath);
            break;
        case 91:
            suc = tallyService.saveTransfer(bizType, amount, account, counterAccount, tradeTime, payee, tags, remark, imagePath);
            break;
        // Realization passes the interest field as extra income, with 0 when it is blank,
        // alongside the amount, both accounts and the category.
        case 92:
            {
              Double returnInterest;
              String string = interestEdit.getText().toString().trim();
              if (string==null || "".equals(string)){
                  returnInterest = 0d;
              }else{
                  returnInterest = Double.parseDouble(string);
              }
              
              suc = tallyService.saveRealizationWithIncome(bizType, amount,returnInterest, account, counterAccount, category, tradeTime, payee, tags, remark, imagePath);
            }            
            break;
        }
        return suc;     
    }


    
}
