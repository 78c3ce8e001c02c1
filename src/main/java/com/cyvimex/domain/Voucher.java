/*
 * Voucher is a Serializable holder for seventeen private fields, each copied in and out by a
 * getter and setter with no validation, defaults or derived data, so unset fields read as null.
 * Every field type is an Integer, a String or a Date, all of which serialize.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Voucher implements Serializable {
	private Integer voucherId;
	/**
	 * actionType, activity and bizType are free Strings; no value set is enforced.
	 */
	private String actionType;
	private String activity;
	private String bizType;
	private Integer bookId;
	private Date createTime;
	private Integer dataId;
	private String deleted;
	private Integer payeeId;
	private String pic;
	private String remark;
	/**
	 * tags is one String, not a list, and nothing here parses it or keeps it in step with any
	 * separate tag records.
	 */
	private String tags;
	private Integer tenantId;
	private Date tradeTime;
	private Date updateTime;
	/**
	 * deleted and updated are String flags; any value, including null, is stored.
	 */
	private String updated;
	private Integer ver;
	public String getActionType() {
		return actionType;
	}
	public String getActivity() {
		return activity;
	}
	public String getBizType() {
		return bizType;
	}
	public Integer getBookId() {
		return bookId;
	}
	public Date getCreateTime() {
		return createTime;
	}
	public Integer getDataId() {
		return dataId;
	}
	public String getDeleted() {
		return deleted;
	}
	public Integer getPayeeId() {
		return payeeId;
	}
	public String getPic() {
		return pic;
	}
	public String getRemark() {
		return remark;
	}
	public String getTags() {
		return tags;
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
	public Integer getVer() {
		return ver;
	}
	public Integer getVoucherId() {
		return voucherId;
	}
	public void setActionType(String actionType) {
		this.actionType = actionType;
	}
	public void setActivity(String activity) {
		this.activity = activity;
	}
	public void setBizType(String bizType) {
		this.bizType = bizType;
	}
	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}
	/**
	 * createTime, tradeTime and updateTime keep the caller's Date reference, so changing that Date
	 * later changes this voucher; the getters hand back the same reference.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}
	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}
	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}
	public void setPayeeId(Integer payeeId) {
		this.payeeId = payeeId;
	}
	public void setPic(String pic) {
		this.pic = pic;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setTags(String tags) {
		this.tags = tags;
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
	/**
	 * ver is only stored; nothing here bumps it when other setters run.
	 */
	public void setVer(Integer ver) {
		this.ver = ver;
	}
	public void setVoucherId(Integer voucherId) {
		this.voucherId = voucherId;
	}
}
