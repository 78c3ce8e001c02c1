package com.cyvimex.activity.main;

import android.os.Message;

import com.cyvimex.common.core.HttpClient;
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
             new HttpClient();
             HttpResponse newsResp = null;
             List news = null;
             List newsList = sMainActivity.dataManager.getNewsIds();
             if(newsList != null && newsList.size() > 0)
             {
                 Map maps1 = new HashMap();
                 maps1.put("newsIds", java.util.List.class);
                 maps1.put("newsId", java.lang.String.class);
                 String newsIdXML = (new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")).append(XStreamUtil.toXml(newsList, maps1)).toString();
                 Logger.log("applog", (new StringBuilder("newsIdXML=")).append(newsIdXML).toString());
                 sMainActivity.requestParams.put("newsIds", newsIdXML);
             }
             newsResp = sMainActivity.httpClient.post(sMainActivity.serverUrl + "/api/app!getNews.do", sMainActivity.requestParams);
             Map maps = new HashMap();
             maps.put("newss", java.util.List.class);
             maps.put("news", News.class);
             news = (List)XStreamUtil.fromXml(newsResp.getDoc(), maps);
             if(news != null)
             {
                 News news2;
                 for(Iterator iterator = news.iterator(); iterator.hasNext(); sMainActivity.dataManager.save(news2))
                 {
                     news2 = (News)iterator.next();
                     news2.setTenantId(sMainActivity.getSession().getTenantId());
                     news2.setScanned("0");
                     news2.setDataId(news2.getNewsId());
                     news2.setNewsId(null);
                 }

             }
             Message message = sMainActivity.handler.obtainMessage();
             message.what = 0;
             sMainActivity.handler.sendMessage(message);
         }
         catch(Exception ex)
         {
             ex.printStackTrace();
         }
    }

}
