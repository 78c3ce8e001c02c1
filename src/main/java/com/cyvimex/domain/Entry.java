/*
 * Entry is a mutable data holder for one entry row: twenty-one private fields, each read and
 * written only through a matching getter and setter, with no constructor logic, validation or
 * derived values. Every field is a boxed number, a String or a Date, so a new instance has all
 * fields null until a setter runs. It implements Serializable, and every field type it holds
 * serializes too, so whole instances can pass through Java object streams.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Entry implements Serializable {
	private Integer entryId;
	/**
	 * amount and inputAmount are separate Double fields that no code here keeps in step, so
	 * setting one leaves the other unchanged. As binary floating point, 0.1 plus 0.2 gives
	 * 0.30000000000000004, so callers summing these see rounding drift.
	 */
	private Double amount;
	private Integer bookId;
	private Date createTime;
	private Integer currencyId;
	private Integer dataId;
	/**
	 * deleted, drcr, paidStatus, showable and updated are plain Strings: any value, including null
	 * or an empty string, is stored without checks.
	 */
	private String deleted;
	private String drcr;
	private Integer entryNo;
	private String entryType;
	private Double inputAmount;
	private Integer mateSubjectId;
	private String paidStatus;
	private String showable;
	/**
	 * sign is an Integer, so a caller unboxing it to int while it is still null gets a
	 * NullPointerException.
	 */
	private Integer sign;
	private Integer subjectId;
	private Integer tenantId;
	private Date tradeTime;
	private Date updateTime;
	private String updated;
	private Integer voucherId;

	public Double getAmount() {
		return amount;
	}

	public Integer getBookId() {
		return bookId;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Integer getCurrencyId() {
		return currencyId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public String getDeleted() {
		return deleted;
	}

	public String getDrcr() {
		return drcr;
	}

	public Integer getEntryId() {
		return entryId;
	}

	public Integer getEntryNo() {
		return entryNo;
	}

	public String getEntryType() {
		return entryType;
	}

	public Double getInputAmount() {
		return inputAmount;
	}

	public Integer getMateSubjectId() {
		return mateSubjectId;
	}

	public String getPaidStatus() {
		return paidStatus;
	}

	public String getShowable() {
		return showable;
	}

	public Integer getSign() {
		return sign;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Date getTradeTime() {
		return tradeTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public String getUpdated() {
		return updated;
	}

	public Integer getVoucherId() {
		return voucherId;
	}

	public void setAmount(Double amount) {
		this.amount = amount;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	/**
	 * The Date reference is stored as given, not copied, so later changes to the caller's Date
	 * also change this entry's createTime; tradeTime and updateTime work the same, and each getter
	 * hands back the same reference.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setDrcr(String drcr) {
		this.drcr = drcr;
	}

	public void setEntryId(Integer entryId) {
		this.entryId = entryId;
	}

	public void setEntryNo(Integer entryNo) {
		this.entryNo = entryNo;
	}

	public void setEntryType(String entryType) {
		this.entryType = entryType;
	}

	public void setInputAmount(Double inputAmount) {
		this.inputAmount = inputAmount;
	}

	public void setMateSubjectId(Integer mateSubjectId) {
		this.mateSubjectId = mateSubjectId;
	}

	public void setPaidStatus(String paidStatus) {
		this.paidStatus = paidStatus;
	}

	public void setShowable(String showable) {
		this.showable = showable;
	}

	public void setSign(Integer sign) {
		this.sign = sign;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setTradeTime(Date tradeTime) {
		this.tradeTime = tradeTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setUpdated(String updated) {
		this.updated = updated;
	}

	public void setVoucherId(Integer voucherId) {
		this.voucherId = voucherId;
	}
}
