/*
 * Unchecked exception that carries only a message.
 */
package com.cyvimex.common.crash;

/**
 * 公共运行时异常
 */
public class AppRuntimeException extends RuntimeException {

	public AppRuntimeException(String detailMessage) {
		super(detailMessage);
	}
}
