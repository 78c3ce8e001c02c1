/*
 * List adapter for sync history. Each row shows a log's start time and a sentence built from the
 * book name, the kind of run (automatic backup or sync) and whether it succeeded. Rows are reused
 * through a SyncLogViewHolder stored as the view's tag.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cyvimex.common.util.DateUtil;
import com.cyvimex.domain.Book;
import com.cyvimex.domain.SyncLog;
import com.cyvimex.simple.R;

import java.util.List;

class SyncLogAdapter extends BaseAdapter {

    final SettingSyncActivity activity;
    private List logs;
    private LayoutInflater inflater;

    public SyncLogAdapter(final SettingSyncActivity activity, Context context, List logs) {
        this.activity = activity;
        this.logs = logs;
        inflater = LayoutInflater.from(context);
    }

    public void setLogs(List logs) {
        this.logs = logs;
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SyncLogViewHolder holder = null;
        SyncLog log = (SyncLog) logs.get(position);

        // The book is fetched from the DAO by the log's bookId on each bind, so the row shows its
        // current name.
        Book book = (Book) activity.bookDao.findById(log.getBookId().intValue(), Book.class);

        // A new row inflates the layout once and caches its two text views in the holder; a
        // recycled row reads the holder back from its tag.
        if (convertView == null) {
            holder = new SyncLogViewHolder(this);
            convertView = inflater.inflate(R.layout.sync_list_item, parent, false);
            holder.timeText = (TextView) convertView.findViewById(R.id.sync_list_time);
            holder.commentsText = (TextView) convertView.findViewById(R.id.sync_list_comments);

            convertView.setTag(holder);
        } else {
            holder = (SyncLogViewHolder) convertView.getTag();
        }

        holder.timeText.setText(DateUtil.format(log.getStartTime()));
        StringBuilder comments = new StringBuilder();
        comments.append(book.getBookName());
        // Only appType "0" reads as an automatic backup; any other value, null included, reads as
        // a sync.
        if ("0".equals(log.getAppType())) {
            comments.append(" 将数据自动备份到线上!");
        } else {
            comments.append(" 与线上进行了一次同步!");
        }
        // Only status "1" counts as success; every other value, null included, appends the failure
        // word.
        if ("1".equals(log.getStatus())) {
            comments.append("成功");
        } else {
            comments.append("失败");
        }
        holder.commentsText.setText(comments.toString());

        return convertView;
    }
}
