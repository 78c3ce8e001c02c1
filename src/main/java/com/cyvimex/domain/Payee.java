/*
 * Payee is a Serializable holder for fourteen private fields, read and written only through
 * matching getters and setters with no validation, defaults or derived values, so unset fields are
 * null. Unlike several sibling classes it has no Date field; every field is an Integer or a
 * String.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Payee implements Serializable {
	private Integer payeeId;
	private Integer bookId;
	private Integer dataId;
	/**
	 * deleted, favorite and isDefault are String flags; no fixed set of values is enforced here.
	 */
	private String deleted;
	/**
	 * email and mobile are unvalidated Strings, so malformed or empty contact values are stored
	 * unchanged.
	 */
	private String email;
	private String favorite;
	private String groupCode;
	private String im;
	private String isDefault;
	private String mobile;
	private String payeeName;
	private String remark;
	private Integer tenantId;
	private Integer ver;

	public Integer getBookId() {
		return bookId;
	}

	public Integer getDataId() {
		return dataId;
	}

	public String getDeleted() {
		return deleted;
	}

	public String getEmail() {
		return email;
	}

	public String getFavorite() {
		return favorite;
	}

	public String getGroupCode() {
		return groupCode;
	}

	public String getIm() {
		return im;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getMobile() {
		return mobile;
	}

	public Integer getPayeeId() {
		return payeeId;
	}

	public String getPayeeName() {
		return payeeName;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Integer getVer() {
		return ver;
	}

	public void setBookId(Integer bookId) {
		this.bookId = bookId;
	}

	public void setDataId(Integer dataId) {
		this.dataId = dataId;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setGroupCode(String groupCode) {
		this.groupCode = groupCode;
	}

	public void setIm(String im) {
		this.im = im;
	}

	/**
	 * With the getIsDefault/setIsDefault pair, JavaBeans introspection names this property
	 * isDefault, not default.
	 */
	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPayeeId(Integer payeeId) {
		this.payeeId = payeeId;
	}

	public void setPayeeName(String payeeName) {
		this.payeeName = payeeName;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setVer(Integer ver) {
		this.ver = ver;
	}
}
