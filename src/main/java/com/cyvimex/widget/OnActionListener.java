/*
 * Callback with no arguments, signalling that an action happened.
 */
package com.cyvimex.widget;

public interface OnActionListener {
    public void onAction();
}
