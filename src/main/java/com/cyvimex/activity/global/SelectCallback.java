package com.cyvimex.activity.global;

/**
 * Receives what a picker chose and the text to show for it.
 */
public interface SelectCallback {
	public void onSelected(Object value, String text);
}
