package com.cyvimex.widget;

/**
 * Callback that SwitchView calls when a touch changes its state.
 */
public interface SwitchListener {
    public void onSwitched(boolean isSwitchOn);
}
