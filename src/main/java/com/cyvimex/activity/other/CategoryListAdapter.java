/*
 * List adapter that shows one row per Subject: an icon resolved from the subject's picture name,
 * the subject name, and a check image whose clicks go to a SubjectClickListener bound to that
 * subject.
 */
package com.cyvimex.activity.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.domain.Subject;
import com.cyvimex.simple.R;

import java.util.List;

class CategoryListAdapter extends BaseAdapter {

    final CategorysActivity activity;
    /**
     * Raw list whose elements are cast to Subject in getView; swapping it with setSubjects does
     * not redraw the list by itself.
     */
    private List subjects;
    private LayoutInflater inflater;

    public CategoryListAdapter(final CategorysActivity activity, Context context, List subjects) {
        this.activity = activity;
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    public void setSubjects(List subjects) {
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return this.subjects.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index, not the Subject, so callers wanting the item must read the
        // list themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so nothing carries
        // over between rows.
        convertView = inflater.inflate(R.layout.category_child_list_item, parent, false);

        Subject subject = (Subject) subjects.get(position);
        ImageView iconImage = (ImageView) convertView.findViewById(R.id.category_icon);
        TextView subjectName = (TextView) convertView.findViewById(R.id.category_text);
        ImageView categoryCheck = (ImageView) convertView.findViewById(R.id.category_check);

        iconImage.setImageResource(CategorysActivity.getIconId(subject.getPic()));
        subjectName.setText(subject.getSubjectName());
        categoryCheck.setOnClickListener(new SubjectClickListener(this, subject));
        return convertView;
    }
}
