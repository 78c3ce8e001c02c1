/*
 * Holds one user record: an id, login name and password text, display fields and a tenant id, all
 * with plain accessors. No setter validates its input or derives one field from another.
 */
package com.cyvimex.domain;

import java.io.Serializable;
import java.util.Date;

public class User implements Serializable {
	private Integer userId;
	/**
	 * The getter returns this Date object itself, so changes made through it also change the
	 * user's stored time.
	 */
	private Date lastLoginTime;
	private String nickname;
	private String password;
	private String pic;
	/**
	 * Set on its own; nothing here keeps it equal to the length of password.
	 */
	private Integer pwdLength;
	private Integer tenantId;
	private String username;

	public Date getLastLoginTime() {
		return lastLoginTime;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPassword() {
		return password;
	}

	public String getPic() {
		return pic;
	}

	public Integer getPwdLength() {
		return pwdLength;
	}

	public Integer getTenantId() {
		return tenantId;
	}

	public Integer getUserId() {
		return userId;
	}

	public String getUsername() {
		return username;
	}

	public void setLastLoginTime(Date lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public void setPwdLength(Integer pwdLength) {
		this.pwdLength = pwdLength;
	}

	public void setTenantId(Integer tenantId) {
		this.tenantId = tenantId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
