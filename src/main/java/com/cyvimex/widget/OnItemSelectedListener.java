/*
 * Callback that receives the position of the selected item.
 */
package com.cyvimex.widget;

public interface OnItemSelectedListener {
    public void onItemSelected(int position);
}
