/*
 * Feeds a list of News into a ListView, one row per item showing its date and title, with read
 * items drawn in grey. Rows are recycled through a NewsItemHolder kept as the view's tag.
 */
package com.cyvimex.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.News;
import com.cyvimex.simple.R;

import java.util.List;

class NewsListAdapter extends BaseAdapter
{
	final NewsActivity newsActivity;
	private List newsList;
	private LayoutInflater inflater;
	
	public NewsListAdapter(NewsActivity newsactivity,Context context,List newslist)
	{
		super();
		newsActivity = newsactivity;
		newsList = newslist;
		inflater = LayoutInflater.from(context);
	}

    /**
     * 更换新闻列表
     */
    public void setNewsList(List newslist)
    {
        // Callers must call notifyDataSetChanged afterwards for the list to redraw.
        newsList = newslist;
    }

    @Override
    public int getCount() {
    	return newsList.size();
    }

    @Override
    public Object getItem(int position) {
    	// Returns the position index itself, not the News object.
    	return position;
    }

    @Override
    public long getItemId(int position) {
    	return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        News news = (News)newsList.get(position);
        NewsItemHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its views
        // cached in a new holder; otherwise the holder is read back from the tag.
        if(convertView == null)
        {
            convertView = inflater.inflate(R.layout.news_list_item, parent, false);
            holder = new NewsItemHolder(this);
            holder.timeView = (TextView)convertView.findViewById(R.id.news_list_time);
            holder.titleView = (TextView)convertView.findViewById(R.id.news_list_title);
            convertView.setTag(holder);
        } else
        {
            // A recycled row keeps the title color of the item it last showed, which is why both
            // the read and unread branches below set it.
            holder = (NewsItemHolder)convertView.getTag();
        }
         // 已读新闻标题显示为灰色
         if("1".equals(news.getScanned()))
        	 holder.titleView.setTextColor(0xff949494);
        else
        	holder.titleView.setTextColor(0xff303030);
        // Creation time is shown as yyyy-MM-dd.
        holder.timeView.setText(DateUtil.format(news.getCreateTime(), "yyyy-MM-dd"));
        holder.titleView.setText(news.getTitle());       
        return convertView;
    }
}
