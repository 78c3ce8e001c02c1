/*
 * Holds one account record as nullable boxed fields with plain getters and setters. No method
 * checks, converts or derives a value, so any field can be null until its setter runs. Instances
 * are Serializable, so they can be passed as a whole.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Account implements Serializable {
	private Integer accountId;
	private Integer accountType;
	private Integer bookId;
	/**
	 * A Double, so the amount has binary floating-point rounding, and sums of many such values can
	 * drift from exact decimal totals.
	 */
	private Double coAmount;
	private Integer coSubjectId;
	private Integer dataId;
	private Integer subjectId;
	private Integer tenantId;
	private Integer ver;

	public Integer getAccountId() {
		return accountId;
	}

	public Integer getAccountType() {
		return accountType;
	}

	public Integer getBookId() {
		return bookId;
	}

	public Double getCoAmount() {
		return coAmount;
	}

	public Integer getCoSubjectId() {
		return coSubjectId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Integer getVer() {
		return ver;
	}

	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}

	public void setAccountType(Integer accountType) {
		this.accountType = accountType;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setCoAmount(Double coAmount) {
		this.coAmount = coAmount;
	}

	public void setCoSubjectId(Integer coSubjectId) {
		this.coSubjectId = coSubjectId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setVer(Integer ver) {
		this.ver = ver;
	}
}
