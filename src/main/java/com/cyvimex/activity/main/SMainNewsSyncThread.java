/*
 * Pulls fresh news from the server for the simple main screen after a 2-second wait, stores it,
 * and then posts message code 0 to the activity's handler. Ids already held in the local store are
 * serialized to XML and put into the activity's shared requestParams. The XML reply becomes News
 * objects, each tied to the session tenant and flagged unread before saving. An exception is
 * printed, and then no message goes out.
 */
package com.cyvimex.activity.main;

import android.os.Message;

import com.cyvimex.common.core.HttpResponse;
import com.cyvimex.common.core.Logger;
import com.cyvimex.common.util.XStreamUtil;
import com.cyvimex.domain.News;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class SMainNewsSyncThread extends Thread
{	
	SMainNewsSyncThread(S_MainActivity sMainActivity)
	{
		super();
		this.sMainActivity = sMainActivity;
	}

	final S_MainActivity sMainActivity;
	@Override
    public void run()
    {
    	super.run();
         try
         {
        	 sleep(2000L);
             HttpResponse newsResp = null;
             List news = null;
             List newsList = sMainActivity.dataManager.getNewsIds();
             if(newsList != null && newsList.size() > 0)
             {
                 Map idTypeMap = new HashMap();
                 // These aliases turn the list into a newsIds element with newsId children.
                 idTypeMap.put("newsIds", java.util.List.class);
                 idTypeMap.put("newsId", java.lang.String.class);
                 String newsIdXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXml(newsList, idTypeMap);
                 Logger.log("applog", "newsIdXML=" + newsIdXML);
                 // The activity's shared request map is changed in place, and that same map is
                 // also used by the version request.
                 sMainActivity.requestParams.put("newsIds", newsIdXML);
             }
             newsResp = sMainActivity.httpClient.post(sMainActivity.serverUrl + "/api/app!getNews.do", sMainActivity.requestParams);
             Map maps = new HashMap();
             maps.put("newss", java.util.List.class);
             maps.put("news", News.class);
             news = (List)XStreamUtil.fromXml(newsResp.getDoc(), maps);
             if(news != null)
             {
                 News item;
                 // Each item is saved by the loop's update clause, after the body has filled it
                 // in.
                 for(Iterator iterator = news.iterator(); iterator.hasNext(); sMainActivity.dataManager.save(item))
                 {
                     item = (News)iterator.next();
                     item.setTenantId(sMainActivity.getSession().getTenantId());
                     item.setScanned("0");
                     // The server id goes to dataId, and newsId is set to null before saving.
                     item.setDataId(item.getNewsId());
                     item.setNewsId(null);
                 }

             }
             Message message = sMainActivity.handler.obtainMessage();
             // Code 0 goes out even when the reply parsed to null.
             message.what = 0;
             sMainActivity.handler.sendMessage(message);
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
         }
    }

}
