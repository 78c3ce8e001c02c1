/*
 * Renders ShortcutActivity's flat shortcut list with two row kinds: title rows for the two group
 * headers, and item rows showing a business type's icon, name and favorite star. getItemViewType
 * picks the kind from the position alone. getView inflates or recycles a matching holder and then
 * fills it. Each star gets a FavoriteToggleListener, and the star's tag is the row's BizType,
 * which the listener reads.
 */
package com.cyvimex.activity.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvimex.domain.BizType;
import com.cyvimex.simple.R;

import java.util.List;

class ShortcutAdapter extends BaseAdapter 
{
	final ShortcutActivity shortcutActivity;
	
	public ShortcutAdapter(ShortcutActivity shortcutactivity ,Context context ,List biztypes)
	{
		super();
		shortcutActivity = shortcutactivity;
		// titleType 0 and itemType 1 match the literal case labels in getView and the count of 2
		// returned by getViewTypeCount.
		titleType = 0;
		itemType = 1;
		this.context = context;
		bizTypes = biztypes;
		inflater = LayoutInflater.from(context);
	}

	private Context context;
	private LayoutInflater inflater;
	private List bizTypes;
	final int titleType;
	final int itemType;
	
	 public void setBizTypes(List biztypes)
	    {
	        // The activity's primaryTypes must describe this same list, since getItemViewType
	        // reads its size.
	        bizTypes = biztypes;
	    }

	    @Override
	    public int getCount() {
	    	return bizTypes.size();
	    }

	    @Override
	    public Object getItem(int position) {
	    	return position;
	    }

	    @Override
	    public long getItemId(int position) {
	    	return position;
	    }

	    // 第 0 行和常用功能之后的一行是分组标题
	    @Override
	    public int getItemViewType(int position)
	    {
	        // The second title sits right after the favorites: with 2 favorites, position 3 is a
	        // title and positions 1 and 2 are items. The blank BizTypes at title positions are
	        // never read.
	        if(position == 0 || position == (1 + shortcutActivity.primaryTypes.size()))
	            return titleType;
	        else
	            return itemType;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent)
	    {	
	    	Log.d("applog", "getView position = " + position);        
	        ShortcutItemHolder itemHolder = null;
	        ShortcutTitleHolder titleHolder = null;
	        int viewType = getItemViewType(position);
	        // ListView recycles rows per view type, so a non-null convertView of this type carries
	        // the holder class created below and the casts in the else branch hold.
	        if(convertView == null)
	        {	        	
	            switch(viewType)
	            {
	            default:
	                break;
	
	            case 1:
	                // Inflating with a null parent skips the parent's layout params.
	                convertView = inflater.inflate(R.layout.short_list_item, null);
	                itemHolder = new ShortcutItemHolder(this);
	                itemHolder.iconView = (ImageView)convertView.findViewById(R.id.short_icon);
	                itemHolder.nameView = (TextView)convertView.findViewById(R.id.short_name);
	                itemHolder.favoriteView = (ImageView)convertView.findViewById(R.id.save_or_remove);
	                convertView.setTag(itemHolder);
	                break;
	
	            case 0:
	                convertView = inflater.inflate(R.layout.short_list_title, null);
	                titleHolder = new ShortcutTitleHolder(this);
	                titleHolder.titleView = (TextView)convertView.findViewById(R.id.text);
	                convertView.setTag(titleHolder);
	                break;
	            }
	        } else
	        {
	            switch(viewType)
	            {
	            default:
	                break;
	
	            case 1:
	                itemHolder = (ShortcutItemHolder)convertView.getTag();
	                break;
	
	            case 0:
	                titleHolder = (ShortcutTitleHolder)convertView.getTag();
	                break;
	            }
	        }
	        switch(viewType)
	        {
	        default:
	            break;
	
	        case 0:
	        {
	        	// The first title heads the favorites, and the other heads the remaining
	        	// functions.
	        	if(position == 0)	
	        		titleHolder.titleView.setText("常用的功能");
	        	else
	        		titleHolder.titleView.setText("更多功能");	            
	        	convertView.setClickable(false);
	        	 break;
	        }
	        case 1:
	        {
	        	BizType bizType = (BizType)bizTypes.get(position);	        
	        	itemHolder.iconView.setImageResource(ShortcutActivity.getIconId(bizType.getPic()));
	        	itemHolder.nameView.setText(bizType.getBizTypeName());
	        	// A flag of "1" picks the attend_to_him drawable; any other value picks attend.
	        	if("1".equals(bizType.getFavorite()))	        		
	        		itemHolder.favoriteView.setImageResource(R.drawable.attend_to_him);	        	
	        	else
	        		itemHolder.favoriteView.setImageResource(R.drawable.attend);
	        	// The tag is rewritten on every bind, so a recycled row's star toggles the item it
	        	// now shows, not the one it held before.
	        	itemHolder.favoriteView.setTag(bizType);
	        	// A fresh listener is attached on each bind, replacing the one left on a recycled
	        	// view.
	        	itemHolder.favoriteView.setOnClickListener(new FavoriteToggleListener(this));
	        	break;
	        }
	        }
	        return convertView;
	    }

	    @Override
	    public int getViewTypeCount()
	    {
	        // Must cover both type values, 0 and 1, that getItemViewType returns.
	        return 2;
	    }
	}
