/*
 * Tag is a Serializable holder for ten private fields with plain getters and setters and no
 * validation, so every field is null until set.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class Tag implements Serializable {
	private Integer tagId;
	private Integer bookId;
	private Integer dataId;
	/**
	 * deleted, favorite and invisible are String flags, and tagType is also free text; none is
	 * checked against a fixed set of values.
	 */
	private String deleted;
	private String favorite;
	private String invisible;
	/**
	 * tagName has no uniqueness or emptiness check, so duplicate or blank names are stored.
	 */
	private String tagName;
	private String tagType;
	private Integer tenantId;
	/**
	 * ver is only stored and returned, never changed by this class.
	 */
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

	public String getFavorite() {
		return favorite;
	}

	public String getInvisible() {
		return invisible;
	}

	public Integer getTagId() {
		return tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public String getTagType() {
		return tagType;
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

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setInvisible(String invisible) {
		this.invisible = invisible;
	}

	public void setTagId(Integer tagId) {
		this.tagId = tagId;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public void setTagType(String tagType) {
		this.tagType = tagType;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setVer(Integer ver) {
		this.ver = ver;
	}
}
