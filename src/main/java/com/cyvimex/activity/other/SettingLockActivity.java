/*
 * Manages a local app-lock password kept in UserPrefs. initLockState reads the saved state and,
 * when locked, shows the password form filled with the stored password. savePassword validates the
 * two fields. If a lock already exists, it then opens a confirmation dialog; otherwise it shows
 * the new password in a tip dialog whose positive button hands it to LocalPasswordSetListener.
 * Switch and save-button events go to separate listener objects built with this activity.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.util.DialogUtil;
import com.cyvimex.common.util.UserPrefs;
import com.cyvimex.simple.R;
import com.cyvimex.widget.DialogBuilder;
import com.cyvimex.widget.SwitchListener;
import com.cyvimex.widget.SwitchView;

/**
 * 本地锁
 */
public class SettingLockActivity extends BaseActivity {
	
	SwitchView lockSwitch;
	EditText passwordEdit;
	EditText confirmEdit;
	LinearLayout passwordSetLayout;
	private ImageView saveButton;
	boolean dirty;
	private boolean lockEnabled=false;
	private Animation slideEnter;
	private Animation slideExit;
	private String savedPassword;
	private SwitchListener switchListener=new LockSwitchListener(this);
	private View.OnClickListener saveClickListener=new LockTitleBarClickListener(this);
	
	/** 初始化 **/
	private void initDelegate() {
		saveButton=(ImageView)findViewById(R.id.lock_titlebar_save);
		passwordSetLayout=(LinearLayout)findViewById(R.id.lock_password_set_layout);
		confirmEdit=(EditText)findViewById(R.id.lock_confirm_password_edit);
		passwordEdit=(EditText)findViewById(R.id.lock_password_edit);
		//绑定按钮监听事件	
		saveButton.setOnClickListener(saveClickListener);
		lockSwitch=(SwitchView)findViewById(R.id.lock_switchview);
		
		lockSwitch.setOnSwitchListener(switchListener);
	}
	
	private void loadAnimations(Context context){
		slideExit=AnimationUtils.loadAnimation(context,R.anim.slide_exit_part);
		slideEnter=AnimationUtils.loadAnimation(context, R.anim.slide_enter_part);
	}
	
	private void showPasswordTip(String password){
		// Shows the chosen password in plain text; "设置" passes it to LocalPasswordSetListener and
		// "取消" uses SettingLockDismissListener.
		DialogBuilder builder=new DialogBuilder(context);
		builder.setTitle("温馨提示")
			   .setStyle(1)
			   .setMessage("您本次设置的本地密码为:"+password)
			   .setNegativeButton("取消", new SettingLockDismissListener(this))
			   .setPositiveButton("设置", new LocalPasswordSetListener(this,password));
		builder.create().show();	
	}
	/**
	 * 初始化用户的锁状态
	 */
	private void initLockState(){
		// When locked, both fields are filled with the stored password and the switch is set on;
		// otherwise the form is hidden and the switch set off.
		if(UserPrefs.create(context).isLockState()){//锁屏状态
			savedPassword=UserPrefs.create(context).getLockPassword();
			lockEnabled=true;
			passwordSetLayout.setVisibility(View.VISIBLE);
			lockSwitch.setChecked(true);
			passwordEdit.setText(savedPassword);
			confirmEdit.setText(savedPassword);
			passwordEdit.setSelection(savedPassword.length()-1);
			confirmEdit.setSelection(savedPassword.length()-1);
		}else{
			lockEnabled=false;
			passwordSetLayout.setVisibility(View.GONE);
			lockSwitch.setChecked(false);
		}
	}
	
	
	final void showSetForm(){
		passwordSetLayout.setVisibility(View.VISIBLE);
		passwordEdit.requestFocus();
	}
	final void hideSetForm(){
		passwordSetLayout.setVisibility(View.GONE);
	}
	/** 原密码已验证, 保存新密码 **/
	final void changePwd(String password){
		UserPrefs.create(context).setLockPassword(password);
		UserPrefs.create(context).setLockState(true);
		showShortToast("本地密码修改成功!");
	}
	
	/**
	 * Checks run in order and stop at the first failure: empty password, empty confirmation,
	 * confirmation not four characters, then mismatch. Because the two fields must be equal, a
	 * passing password is also four characters long, e.g. "1234" with "1234" passes while "123"
	 * fails the length check.
	 */
	final void savePassword(){
		String password=passwordEdit.getText().toString().trim();
		if(password==null||"".equals(password)){
			showShortToast("密码不能为空!");
			DialogUtil.startShakeAnimation(context, passwordEdit);
			return;
		}
		String confirmPassword=confirmEdit.getText().toString().trim();
		if(confirmPassword==null||"".equals(confirmPassword)){
			showShortToast("确认密码不能为空!");
			DialogUtil.startShakeAnimation(context, confirmEdit);
			return;
		}
		if(confirmPassword.length()!=4){
			showShortToast("密码必须为四位有效数字!");
			DialogUtil.startShakeAnimation(context, passwordEdit);
		}else if(!password.equals(confirmPassword)){
			showShortToast("密码不一致!");
			DialogUtil.startShakeAnimation(context, passwordEdit);
		}else if(UserPrefs.create(context).isLockState()){//如果已经设置过了进行修改密码
			showConfirmDialog();
		}else{//显示新密码并设置
			showPasswordTip(password);
		}
	}

	/**
	 * 确定修改密码
	 */
	private void showConfirmDialog(){
		DialogBuilder builder=new DialogBuilder(context);
		View view=LayoutInflater.from(context).inflate(R.layout.setting_lock_close, null);
		final EditText lockCloseEdit=(EditText)view.findViewById(R.id.lock_close_edit);
		builder.setTitle("温馨提示")
			   .setStyle(1)
			   .setCustomView(view)
			   .setNegativeButton("取消", new SettingLockDismissListener(this))
			   .setPositiveButton("确定", new PasswordCheckListener(this,lockCloseEdit));
		builder.create().show();
	}
	
	/**
	 * Builds the dialog for switching the lock off. The entered text goes to
	 * LocalPasswordConfirmListener on "关闭", and "取消" goes to CancelLockListener.
	 */
	final void showCloseLockDialog(){
		View view=LayoutInflater.from(context).inflate(R.layout.setting_lock_close, null);
		final EditText lockCloseEdit=(EditText)view.findViewById(R.id.lock_close_edit);
		DialogBuilder builder=new DialogBuilder(context);
		builder.setTitle("关闭本地密码")
			   .setStyle(1)
			   .setCustomView(view)
			   .setNegativeButton("取消", new CancelLockListener(this))
			   .setPositiveButton("关闭", new LocalPasswordConfirmListener(this,lockCloseEdit));
		builder.create().show();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_lock);
		
		// initDelegate must run before initLockState, which sets the views found there; the
		// animations are loaded in between.
		initDelegate();
		loadAnimations(this);
		initLockState();
	}
	
	
	
}
