/*
 * Checked exception with a message only; callers must declare or catch it.
 */
package com.cyvimex.common.crash;

/**
 * 业务异常
 */
public class BusinessException extends Exception {

	public BusinessException(String detailMessage) {
		super(detailMessage);
	}
}
