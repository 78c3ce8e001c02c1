/*
 * News carries seven private fields through plain getters and setters with no validation or
 * defaults, so an unset field reads as null. It is Serializable, and all of its field types
 * serialize.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class News implements Serializable {
	private Integer newsId;
	private String content;
	private Date createTime;
	private Integer dataId;
	/**
	 * scanned is a String rather than a boolean, so any text, including null, is accepted.
	 */
	private String scanned;
	private Integer tenantId;
	private String title;

	public String getContent() {
		return content;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public Integer getDataId() {
		return dataId;
	}

	public Integer getNewsId() {
		return newsId;
	}

	public String getScanned() {
		return scanned;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public String getTitle() {
		return title;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Stores the caller's Date reference itself, so changing that Date afterwards also changes
	 * this object's createTime.
	 */
	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setNewsId(Integer newsId) {
		this.newsId = newsId;
	}

	public void setScanned(String scanned) {
		this.scanned = scanned;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
