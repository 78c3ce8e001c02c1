/*
 * Exchange holds one rate record as eight private fields with plain getters and setters and no
 * checks, so every field stays null until set. It is Serializable, and its field types (Integer,
 * Double, Date) all serialize.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Exchange implements Serializable {
	private Integer exchangeId;
	private Integer bookId;
	private Integer currencyId;
	private Integer dataId;
	/**
	 * rate is a Double with no range check, so zero, negative or null values are stored as given.
	 */
	private Double rate;
	private Integer tenantId;
	private Date updateTime;
	/**
	 * ver is only stored and returned; nothing here increments or compares it.
	 */
	private Integer ver;

	public Integer getBookId() {
		return bookId;
	}

	public Integer getCurrencyId() {
		return currencyId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public Integer getExchangeId() {
		return exchangeId;
	}

	public Double getRate() {
		return rate;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Integer getVer() {
		return ver;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setExchangeId(Integer exchangeId) {
		this.exchangeId = exchangeId;
	}

	public void setRate(Double rate) {
		this.rate = rate;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public void setVer(Integer ver) {
		this.ver = ver;
	}
}
