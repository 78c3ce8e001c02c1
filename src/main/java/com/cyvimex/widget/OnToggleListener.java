/*
 * Callback that receives the new on or off state.
 */
package com.cyvimex.widget;

public interface OnToggleListener {
    public void onToggle(boolean on);
}
