/*
 * Template groups nine private fields, mostly Integer ids plus name, remark and tags Strings,
 * behind plain getters and setters with no checks. It is Serializable and has no Date fields.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Template implements Serializable {
	private Integer templateId;
	/**
	 * The Integer id fields are not resolved to objects here; any id, including null, is accepted.
	 */
	private Integer accountId;
	private Integer bizTypeId;
	private Integer categoryId;
	private Integer payeeId;
	private Integer tenantId;
	private String remark;
	/**
	 * tags is a single String, not a collection, and this class does no splitting or parsing of
	 * it.
	 */
	private String tags;
	private String templateName;
	
	public Integer getAccountId() {
		return accountId;
	}
	public Integer getBizTypeId() {
		return bizTypeId;
	}
	public Integer getCategoryId() {
		return categoryId;
	}
	public Integer getPayeeId() {
		return payeeId;
	}
	public String getRemark() {
		return remark;
	}
	public String getTags() {
		return tags;
	}
	public Integer getTemplateId() {
		return templateId;
	}
	public String getTemplateName() {
		return templateName;
	}
	
	public Integer getTenantId() {
		return tenantId;
	}
	public void setAccountId(Integer accountId) {
		this.accountId = accountId;
	}
	public void setBizTypeId(Integer bizTypeId) {
		this.bizTypeId = bizTypeId;
	}
	public void setCategoryId(Integer categoryId) {
		this.categoryId = categoryId;
	}
	public void setPayeeId(Integer payeeId) {
		this.payeeId = payeeId;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setTags(String tags) {
		this.tags = tags;
	}
	public void setTemplateId(Integer templateId) {
		this.templateId = templateId;
	}
	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}
	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

}
