/*
 * Checked exception that carries only a message and no cause.
 */
package com.cyvimex.common.crash;

/**
 * 公共异常
 */
public class AppException extends Exception {

	public AppException(String detailMessage) {
		super(detailMessage);
	}
}
