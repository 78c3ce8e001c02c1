/*
 * Requests version info for the simple main screen on a background thread and sends the parsed map
 * to the activity's handler as message code 1, under versionMap. The platform string resource is
 * added to the shared requestParams before the post. On any exception the trace is printed and
 * nothing is sent.
 */
package com.cyvimex.activity.main;

import android.os.Bundle;
import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.simple.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class SMainVersionThread extends Thread
{
	public SMainVersionThread(S_MainActivity mainActivity)
	{
		super();
		sMainActivity = mainActivity;
	}

	final S_MainActivity sMainActivity;
	@Override
    public void run()
    {
    	HttpResponse response = null;
        Map versionMap = null;
        sMainActivity.requestParams.put("platform", sMainActivity.getString(R.string.platform));
        try
        {
            response = sMainActivity.httpClient.post(sMainActivity.serverUrl + "/api/app!getVersion.do", sMainActivity.requestParams);
            Map maps = new HashMap();
            maps.put("version", java.util.Map.class);
            // The version element is read back as a Map.
            versionMap = (Map)XStreamUtil.fromXml(response.getDoc(), maps);
            Logger.log("applog", "VersionThread run() response.getDoc()=" + response.getDoc());
            Message message = sMainActivity.handler.obtainMessage();
            message.what = 1;
            Bundle bundle = new Bundle();
            // The map is cast to Serializable for the Bundle; a failed cast lands in the catch
            // below like other errors.
            bundle.putSerializable("versionMap", (Serializable)versionMap);
            message.setData(bundle);
            sMainActivity.handler.sendMessage(message);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        super.run();
    }

}
