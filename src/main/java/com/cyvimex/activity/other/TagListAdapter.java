/*
 * List adapter for tags. Each row shows the tag's name, a count from tagDao.countByTagId, and a
 * favorite icon that reflects the favorite flag and toggles through TagFavoriteListener. Views are
 * recycled through a TagViewHolder kept in the row's tag.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.domain.Tag;
import com.cyvimex.simple.R;

import java.util.List;

class TagListAdapter extends BaseAdapter {

    final SettingTagsActivity activity;
    private Context context;
    private LayoutInflater inflater;
    private List tags;

    public TagListAdapter(final SettingTagsActivity activity, Context context, List tags) {
        this.activity = activity;
        this.context = context;
        this.tags = tags;
        inflater = LayoutInflater.from(context);
    }

    public void setTags(List tags) {
        this.tags = tags;
    }

    @Override
    public int getCount() {
        // setTags only swaps the list; the view is not redrawn until the adapter is notified.
        return tags.size();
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
        Tag tag = (Tag) tags.get(position);

        TagViewHolder holder = null;
        if (convertView == null) {
            holder = new TagViewHolder(this);
            convertView = inflater.inflate(R.layout.tag_list_item, parent, false);
            holder.nameText = (TextView) convertView.findViewById(R.id.tag_list_name);
            holder.countText = (TextView) convertView.findViewById(R.id.tag_list_count);
            holder.iconView = (ImageView) convertView.findViewById(R.id.tag_list_icon);
            convertView.setTag(holder);
        } else {
            holder = (TagViewHolder) convertView.getTag();
        }

        holder.nameText.setText(tag.getTagName());

        // The count query runs for every bound row and is wrapped in parentheses, so a count of 3
        // shows as "(3次)".
        holder.countText.setText("(" + activity.tagDao.countByTagId(tag.getTagId().intValue()) + "次)");

        // The flag is trimmed first, so "1 " still shows the marked icon; any other value shows
        // the plain one.
        if ("1".equals(tag.getFavorite().trim())) {
            holder.iconView.setImageResource(R.drawable.attend_to_him);
        } else {
            holder.iconView.setImageResource(R.drawable.attend);
        }

        // A new listener is attached on each bind, so a recycled row's icon acts on the tag it
        // currently shows.
        holder.iconView.setOnClickListener(new TagFavoriteListener(this, tag));

        return convertView;
    }
}
