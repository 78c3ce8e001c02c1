/*
 * Feedback screen: the user types a message and taps commit, which posts it to the server's
 * saveFeedback endpoint and shows a toast for the outcome. onCreate sets the layout, binds the
 * views, and then loads the server URL and creates the HttpClient. A failed reply is also
 * forwarded to TickMessageHandler as message 9, carrying the server's message text.
 */
package com.cyvimex.activity.main;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvimex.common.base.BaseActivity;
import com.cyvimex.common.core.HttpClient;
import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.simple.R;

import java.util.HashMap;
import java.util.Map;

public class TickActivity extends BaseActivity
{
	private EditText editText;
	private TextView commitButton;
	private String defaultTitle;
	private String serverUrl;
	private HttpClient httpClient;
	private Handler handler = new TickMessageHandler(this);
	
	private View.OnClickListener commitClickListener = new TickCommitClickListener(this);
	
	private void initDelegate()
	{
		// The layout must be set first, so onCreate calls this after setContentView.
		commitButton = (TextView) findViewById(R.id.setting_tick_commit_btn);
		editText = (EditText) findViewById(R.id.setting_tick_edit);
		commitButton.setOnClickListener(commitClickListener);
	}
	
	private void initData()
	{
		defaultTitle = getString(R.string.zx);
		// The server base URL comes from a string resource and is read once here.
		serverUrl = getString(R.string.as);
		
		httpClient = new HttpClient();
	}
	
	/**
	 * 提交反馈信息
	 */
	final void submitFeedback()
	{
		// Input is trimmed, so text made only of spaces counts as empty and is rejected before any
		// request.
		String content = editText.getText().toString().trim();
		if(content == null || "".equals(content))
		{
			showShortToast("反馈信息不能为空!");
			return;
		}
		Map extras = new HashMap();
		
		// In offline mode, fixed tenantId and userId values of "4" are sent instead of the
		// session's values.
		if(getSession().isOffline()){
			extras.put("tenantId", "4");
			extras.put("userId", "4");
			extras.put("content", content);
			extras.put("platform", getString(R.string.platform));
		}else{
			extras.put("tenantId", "" + getTenantId());
			extras.put("userId" ,"" + getCurrentUser().getUserId());
			extras.put("content", content);
			extras.put("platform", getString(R.string.platform));
		}
		// The post runs on whichever thread calls this method, and its reply decides which toast
		// appears.
		HttpResponse response = httpClient.post(serverUrl + "/api/app!saveFeedback.do", extras);
		Logger.log("applog", "TickActivity submit() " + response.getDoc() + ";" + response.getCode());
		if(handleFeedbackResponse(response)){
			showShortToast("网络连接异常,请稍后再试!!!");
		}else{
			editText.setText("");
			showShortToast("感谢您的反馈信息!!!");
		}
	}
	
	/**
	 * Returns true on failure. Only a response code equal to the string 9999 counts as success. A
	 * null code or any other value sends message 9 with the server's message under the key text,
	 * and the method returns true.
	 */
	public boolean handleFeedbackResponse(HttpResponse response)
	{
		boolean isError;
		Logger.log("返回结果:", response.getDoc() + ";" + response.getCode() + "==" + response.getMessage());
		if(response.getCode() == null || !"9999".equals(response.getCode()))
		{
			Message message = handler.obtainMessage(9);
			// getData creates a bundle if the message has none, so it can be filled in place.
			Bundle data = message.getData();
			data.putString("text", response.getMessage());
			message.setData(data);
			handler.sendMessage(message);
			isError = true;
		}
		else
		{
			isError = false;
		}
		return isError;
	}
	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
      
        setContentView(R.layout.setting_tick);
        initDelegate();
        initData();
    }
}
