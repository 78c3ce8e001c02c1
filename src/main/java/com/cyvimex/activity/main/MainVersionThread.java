/*
 * Asks the server for the latest version info on a background thread and hands the parsed map to
 * the activity's handler as message code 1, under the key versionMap. The platform string resource
 * is first added to the activity's shared requestParams. Any failure is printed and no message is
 * sent.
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

class MainVersionThread extends Thread
{
	public MainVersionThread(MainActivity startActivity)
	{
		super();
		mainActivity = startActivity;
	}

	final MainActivity mainActivity;
	@Override
    public void run()
    {
    	HttpResponse response = null;
        Map versionMap = null;
        mainActivity.requestParams.put("platform", mainActivity.getString(R.string.platform));
        try
        {
            response = mainActivity.httpClient.post(mainActivity.serverUrl + "/api/app!getVersion.do", mainActivity.requestParams);
            Map maps = new HashMap();
            maps.put("version", java.util.Map.class);
            // The version root element is read back as a Map.
            versionMap = (Map)XStreamUtil.fromXml(response.getDoc(), maps);
            Logger.log("applog", "VersionThread run() response.getDoc()=" + response.getDoc());
            Message message = mainActivity.handler.obtainMessage();
            message.what = 1;
            Bundle bundle = new Bundle();
            // A Bundle only takes Serializable values here, so the map is cast; a failed cast
            // would be caught below like any other error.
            bundle.putSerializable("versionMap", (Serializable)versionMap);
            message.setData(bundle);
            mainActivity.handler.sendMessage(message);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            return;
        }
        super.run();
    }

}
