/*
 * Carries one business-type record: a numeric id, a separate numeric code, a name and two text
 * fields. All of them are nullable and are set only through the plain setters.
 */
package com.cyvimex.domain;

import java.io.Serializable;

public class BizType implements Serializable {
	private Integer bizTypeId;
	/**
	 * Stored apart from bizTypeId; nothing here keeps the two in step or unique.
	 */
	private Integer bizTypeCode;
	private String bizTypeName;
	private String favorite;
	private String pic;

	public Integer getBizTypeCode() {
		return bizTypeCode;
	}

	public Integer getBizTypeId() {
		return bizTypeId;
	}

	public String getBizTypeName() {
		return bizTypeName;
	}

	public String getFavorite() {
		return favorite;
	}

	public String getPic() {
		return pic;
	}

	public void setBizTypeCode(Integer bizTypeCode) {
		this.bizTypeCode = bizTypeCode;
	}

	public void setBizTypeId(Integer bizTypeId) {
		this.bizTypeId = bizTypeId;
	}

	public void setBizTypeName(String bizTypeName) {
		this.bizTypeName = bizTypeName;
	}

	public void setFavorite(String favorite) {
		this.favorite = favorite;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}
}
