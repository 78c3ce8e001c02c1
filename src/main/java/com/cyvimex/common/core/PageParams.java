/*
 * Carries one page size; entry queries add a limit only when it is above 0.
 */
package com.cyvimex.common.core;

public class PageParams {

	private int pageSize;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
}
