/*
 * VoucherTag holds a voucherId and a tagId together with its own id, bookId and tenantId, through
 * plain getters and setters; it is Serializable and checks nothing.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class VoucherTag implements Serializable {
	private Integer voucherTagId;
	private Integer bookId;
	/**
	 * No uniqueness is enforced, so two instances may hold the same voucherId and tagId pair.
	 */
	private Integer tagId;
	private Integer tenantId;
	private Integer voucherId;

	public Integer getBookId() {
		return bookId;
	}

	public Integer getTagId() {
		return tagId;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Integer getVoucherId() {
		return voucherId;
	}

	public Integer getVoucherTagId() {
		return voucherTagId;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setVoucherId(Integer voucherId) {
		this.voucherId = voucherId;
	}

	public void setVoucherTagId(Integer voucherTagId) {
		this.voucherTagId = voucherTagId;
	}
}
