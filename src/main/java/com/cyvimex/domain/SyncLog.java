/*
 * SyncLog holds eight fields behind plain getters and setters with no checks. It does not
 * implement Serializable, unlike the other domain classes here, so writing one to an
 * ObjectOutputStream throws NotSerializableException.
 */
package com.cyvimex.domain;

import java.util.Date;

public class SyncLog {
	private Integer syncLogId;
	private Integer bookId;
	private String status;
	private Integer tenantId;
	private Integer userId;
	private Date startTime;
	private Date endTime;
	private String appType;
	
	/**
	 * getAppSyncLogId and getSyncLogId both return syncLogId, so the two property names are
	 * aliases of one value.
	 */
	public Integer getAppSyncLogId() {
		return syncLogId;
	}
	public String getAppType() {
		return appType;
	}
	public Integer getBookId() {
		return bookId;
	}
	public Date getEndTime() {
		return endTime;
	}
	public Date getStartTime() {
		return startTime;
	}
	public String getStatus() {
		return status;
	}
	public Integer getSyncLogId() {
		return syncLogId;
	}
	public Integer getTenantId() {
		return tenantId;
	}
	public Integer getUserId() {
		return userId;
	}
	/**
	 * setAppSyncLogId writes the same field as setSyncLogId, and whichever runs last wins:
	 * setSyncLogId(5) then setAppSyncLogId(9) leaves both getters returning 9.
	 */
	public void setAppSyncLogId(Integer appSyncLogId) {
		this.syncLogId = appSyncLogId;
	}
	public void setAppType(String appType) {
		this.appType = appType;
	}
	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}
	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setSyncLogId(Integer syncLogId) {
		this.syncLogId = syncLogId;
	}
	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}
	public void setUserId(Integer userId) {
		this.userId = userId;
	}
}
