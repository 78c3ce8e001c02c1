/*
 * Holds one book record as nullable fields with plain accessors. No value is validated, and no
 * link to a currency record is kept beyond the id.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Book implements Serializable {
	private Integer bookId;
	private String bookName;
	private Integer currencyId;
	private Integer dataId;
	/**
	 * Kept as a String rather than a boolean; nothing in this class fixes which strings mean yes.
	 */
	private String isDefault;
	private Integer tenantId;

	public Integer getBookId() {
		return bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public Integer getCurrencyId() {
		return currencyId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}
}
