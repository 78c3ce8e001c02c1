package com.cyvimex.widget.wheel;

import android.content.Context;

/**
 * The texts a WheelView shows, one per item.
 */
public class WheelAdapter {

    private final String[] items;

    public WheelAdapter(Context context, String[] items) {
        this.items = items == null ? new String[0] : items;
    }

    int getItemsCount() {
        return items.length;
    }

    String getItem(int index) {
        return items[index];
    }
}
