/*
 * Remind stores ten private fields through getters and setters that only copy values in and out,
 * with no scheduling logic: nothing here uses remindPeriod or lastRemindTime to compute
 * remindTime. It is Serializable, and every field type serializes.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Remind implements Serializable {
	private Integer remindId;
	private Integer bookId;
	/**
	 * enable, netSync and wifiSync are Strings, not booleans, so any text or null is stored as
	 * given.
	 */
	private String enable;
	private Date lastRemindTime;
	private String netSync;
	private String remindType;
	private Date remindTime;
	/**
	 * remindPeriod is an Integer with no range or unit enforced; zero, negative and null are all
	 * accepted.
	 */
	private Integer remindPeriod;
	private Integer tenantId;
	private String wifiSync;

	public Integer getBookId() {
		return bookId;
	}

	public String getEnable() {
		return enable;
	}

	public Date getLastRemindTime() {
		return lastRemindTime;
	}

	public String getNetSync() {
		return netSync;
	}

	public Integer getRemindId() {
		return remindId;
	}

	public Integer getRemindPeriod() {
		return remindPeriod;
	}

	public Date getRemindTime() {
		return remindTime;
	}

	public String getRemindType() {
		return remindType;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public String getWifiSync() {
		return wifiSync;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setEnable(String enable) {
		this.enable = enable;
	}

	/**
	 * The Date reference is kept, not copied, so later changes to it show through the getter.
	 */
	public void setLastRemindTime(Date lastRemindTime) {
		this.lastRemindTime = lastRemindTime;
	}

	public void setNetSync(String netSync) {
		this.netSync = netSync;
	}

	public void setRemindId(Integer remindId) {
		this.remindId = remindId;
	}

	public void setRemindPeriod(Integer remindPeriod) {
		this.remindPeriod = remindPeriod;
	}

	public void setRemindTime(Date remindTime) {
		this.remindTime = remindTime;
	}

	public void setRemindType(String remindType) {
		this.remindType = remindType;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setWifiSync(String wifiSync) {
		this.wifiSync = wifiSync;
	}
}
