/*
 * Shows the About screen. onCreate sets the layout, then initDelegate finds the views, fills the
 * version text from the package manager and hands the two link rows to one shared
 * AboutClickListener.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

/**
 * “关于”的设置界面
 */
public class SettingAboutActivity extends BaseActivity {
	
    private TextView weiboAttentView;   //微博关注
    private TextView recommendView;     //推荐
	private TextView versionView = null;
	
	/**
	 * A single listener instance, built with this activity at construction, serves both clickable
	 * rows.
	 */
	private View.OnClickListener clickListener = new AboutClickListener(this);
	/**
	 * 获取当前版本号
	 */
	private String getVersionName(Context context) {
		 
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		String version = null;
		try {
			// Reads versionName of this app's own package. If the lookup throws
			// NameNotFoundException, the method returns null, and that null is passed straight to
			// setText.
			packInfo = packageManager.getPackageInfo(context.getPackageName(),PackageManager.GET_ACTIVITIES);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	private void initDelegate() {
	    weiboAttentView = (TextView) findViewById(R.id.setting_about_weibo_attent);
	    recommendView = (TextView) findViewById(R.id.setting_about_recommend);

        versionView = (TextView)findViewById(R.id.version);
        versionView.setText(getVersionName(context));
        
        weiboAttentView.setOnClickListener(clickListener);
        recommendView.setOnClickListener(clickListener);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.setting_about);
		initDelegate();
	}
}
