/*
 * Unchecked SQLException carrying a message; EntityDao.update throws it when no row changes.
 */
package com.cyvimex.common.crash;

import android.database.SQLException;

/**
 * 数据库异常
 */
public class DatabaseException extends SQLException {

	public DatabaseException(String detailMessage) {
		super(detailMessage);
	}
}
