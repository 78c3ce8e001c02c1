/*
 * Holds HttpClient's result and has only getters. status is the HTTP status or 0 after a network
 * failure, code is the raw "code" header, and doc is null when the body went to a file.
 */
package com.cyvimex.common.core;

import java.io.Serializable;

public class HttpResponse implements Serializable {

	private static final long serialVersionUID = 1L;

	private int status;

	private String code;

	private String message;

	private String doc;

	public HttpResponse(int status, String code, String message, String doc) {
		this.status = status;
		this.code = code;
		this.message = message;
		this.doc = doc;
	}

	public int getStatus() {
		return status;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public String getDoc() {
		return doc;
	}
}
