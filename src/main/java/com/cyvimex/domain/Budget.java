/*
 * Holds one budget record: an amount for a subject within a book over a start and end time. The
 * fields are nullable and have plain accessors. Nothing checks that the start comes before the end
 * or that the amount is positive.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Budget implements Serializable {
	private Integer budgetId;
	private Double amount;
	private Integer bookId;
	private Integer dataId;
	/**
	 * The getter hands out this same Date object, so changing the returned Date also changes this
	 * budget's end time.
	 */
	private Date endTime;
	private Date startTime;
	private Integer subjectId;
	private Integer tenantId;
	private Integer ver;

	public Double getAmount() {
		return amount;
	}

	public Integer getBookId() {
		return bookId;
	}

	public Integer getBudgetId() {
		return budgetId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public Date getEndTime() {
		return endTime;
	}

	public Date getStartTime() {
		return startTime;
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

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setBudgetId(Integer budgetId) {
		this.budgetId = budgetId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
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
