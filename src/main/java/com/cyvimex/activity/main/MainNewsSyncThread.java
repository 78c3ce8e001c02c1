/*
 * Fetches news from the server after a 2-second pause, stores each item locally, then posts
 * message code 0 to the activity's handler. Ids of news already stored are sent as an XML list
 * inside the activity's shared requestParams. The reply XML is parsed into News objects, and each
 * one is stamped with the session tenant and marked unread before saving. Any exception is printed
 * and no message is sent.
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

class MainNewsSyncThread extends Thread
{	
	MainNewsSyncThread(MainActivity mainactivity)
	{
		super();
		mainActivity = mainactivity;
	}

	final MainActivity mainActivity;
	@Override
    public void run()
    {
    	super.run();
         try
         {
        	 sleep(2000L);
             HttpResponse newsResp = null;
             List news = null;
             List newsList = mainActivity.dataManager.getNewsIds();
             if(newsList != null && newsList.size() > 0)
             {
                 Map idTypeMap = new HashMap();
                 // The aliases make the list serialize as a newsIds element holding newsId
                 // children.
                 idTypeMap.put("newsIds", java.util.List.class);
                 idTypeMap.put("newsId", java.lang.String.class);
                 String newsIdXML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + XStreamUtil.toXml(newsList, idTypeMap);
                 Logger.log("applog", "newsIdXML=" + newsIdXML);
                 // This writes into the activity's shared request map, which the same activity
                 // also hands to its other posts.
                 mainActivity.requestParams.put("newsIds", newsIdXML);
             }
             newsResp = mainActivity.httpClient.post(mainActivity.serverUrl + "/api/app!getNews.do", mainActivity.requestParams);
             Map maps = new HashMap();
             maps.put("newss", java.util.List.class);
             maps.put("news", News.class);
             news = (List)XStreamUtil.fromXml(newsResp.getDoc(), maps);
             if(news != null)
             {
                 News item;
                 // The loop's update clause saves each item only after the body has prepared it.
                 for(Iterator iterator = news.iterator(); iterator.hasNext(); mainActivity.dataManager.save(item))
                 {
                     item = (News)iterator.next();
                     item.setTenantId(mainActivity.getSession().getTenantId());
                     item.setScanned("0");
                     // The server's id is moved into dataId and newsId is cleared before the item
                     // is saved.
                     item.setDataId(item.getNewsId());
                     item.setNewsId(null);
                 }

             }
             Message message = mainActivity.handler.obtainMessage();
             // Code 0 is sent even when the reply parsed to null.
             message.what = 0;
             mainActivity.handler.sendMessage(message);
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
         }
    }

}
