/*
 * Offers two image buttons that each open an external microblog page through an ACTION_VIEW
 * intent. Both buttons share one WeiboClickListener, which tells them apart by view id.
 */
package com.cyvimex.activity.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.simple.R;

public class WeiboActivity extends BaseActivity 
{
	private ImageView tencentButton;
	private ImageView sinaButton;
	
	private View.OnClickListener clickListener = new WeiboClickListener(this);
	
	final void openTencentWeibo()
	{
		Uri uri = Uri.parse("http://t.qq.com/");
		// startActivity throws if no installed app can handle the view intent.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	/**
	 * 打开新浪微博页面
	 */
	final void openSinaWeibo()
	{
		Uri uri = Uri.parse("http://weibo.com/example/");
		// Same pattern as above, with only the page address changed.
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.weibo);
        
        tencentButton = (ImageView) findViewById(R.id.weibo_attent_tecent);
        sinaButton = (ImageView) findViewById(R.id.weibo_attent_sina);
        
        // One listener serves both buttons and tells them apart by view id.
        tencentButton.setOnClickListener(clickListener);
        sinaButton.setOnClickListener(clickListener);
    }
}
