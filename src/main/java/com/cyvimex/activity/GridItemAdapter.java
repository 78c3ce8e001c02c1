/*
 * Shows a list of GridItem objects in an Android adapter view, with each position turned into a
 * gridview_item row that holds the item's icon resource and title. The constructor keeps the
 * caller's list reference, so the caller and the adapter share one list, and getCount reports its
 * current size.
 */
package com.cyvimex.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.GridItem;
import com.cyvimex.simple.R;

import java.util.List;

public class GridItemAdapter extends BaseAdapter{
	
	private Context context;
	private List items;
	
	public GridItemAdapter(Context context, List items){
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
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
		
		// Each element must be a GridItem or this cast throws ClassCastException, and a position
		// past the end of the list makes get throw.
		GridItem item = (GridItem) items.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		// A new gridview_item layout is inflated on every call with no parent, and it is returned
		// in place of the convertView that was passed in.
		convertView = inflater.inflate(R.layout.gridview_item, null);
		ImageView image = (ImageView) convertView.findViewById(R.id.gridview_img);
		image.setImageResource(item.getIcon());
		
		TextView discript = (TextView) convertView.findViewById(R.id.gridview_discript);
		discript.setText(item.getTitle());
	
		return convertView;
	}

}
