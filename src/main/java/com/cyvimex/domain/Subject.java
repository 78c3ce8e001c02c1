/*
 * Subject is a Serializable holder for twenty-three private fields, each exposed by one getter and
 * one setter that copy the value with no checks, defaults or derived data, so every field starts
 * null. No code here resolves pid, rank or sort into any hierarchy or ordering; they are stored
 * numbers only.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class Subject implements Serializable {
	private Integer subjectId;
	private Integer bookId;
	private Date createTime;
	private Integer currencyId;
	private Integer dataId;
	/**
	 * deleted, drcr, favorite, invisible, isAccount, isDefault and stick are String flags; the
	 * class enforces no value set, so empty strings and null pass through.
	 */
	private String deleted;
	private String drcr;
	private String favorite;
	private String invisible;
	private String isAccount;
	private String isDefault;
	private String pic;
	/**
	 * pid, rank and sort are plain Integers that nothing here relates to other subjects, and
	 * unboxing any of them while null throws NullPointerException.
	 */
	private Integer pid;
	private Integer rank;
	private String remark;
	private Integer sort;
	private String stick;
	private String subjectCate;
	/**
	 * subjectCode and subjectName get no uniqueness or format check here, so duplicates are
	 * accepted.
	 */
	private String subjectCode;
	private String subjectName;
	private Integer tenantId;
	private Date updateTime;
	/**
	 * ver is only stored; no code here increments it when other fields change.
	 */
	private Integer ver;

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

	public String getFavorite() {
		return favorite;
	}

	public String getInvisible() {
		return invisible;
	}

	public String getIsAccount() {
		return isAccount;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public String getPic() {
		return pic;
	}

	public Integer getPid() {
		return pid;
	}

	public Integer getRank() {
		return rank;
	}

	public String getRemark() {
		return remark;
	}

	public Integer getSort() {
		return sort;
	}

	public String getStick() {
		return stick;
	}

	public String getSubjectCate() {
		return subjectCate;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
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

	/**
	 * Dates are stored by reference, so changing the passed Date later also changes createTime;
	 * updateTime behaves the same.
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

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setInvisible(String invisible) {
		this.invisible = invisible;
	}

	/**
	 * With getIsAccount/setIsAccount and getIsDefault/setIsDefault, JavaBeans introspection
	 * reports these properties as isAccount and isDefault.
	 */
	public void setIsAccount(String isAccount) {
		this.isAccount = isAccount;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPid(Integer pid) {
		this.pid = pid;
	}

	public void setRank(Integer rank) {
		this.rank = rank;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setSort(Integer sort) {
		this.sort = sort;
	}

	public void setStick(String stick) {
		this.stick = stick;
	}

	public void setSubjectCate(String subjectCate) {
		this.subjectCate = subjectCate;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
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
