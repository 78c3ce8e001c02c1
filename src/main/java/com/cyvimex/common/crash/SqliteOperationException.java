/*
 * SQLiteException subclass built with a message or with no detail text.
 */
package com.cyvimex.common.crash;

import android.database.sqlite.SQLiteException;

public class SqliteOperationException extends SQLiteException {

	public SqliteOperationException() {
		super("");
	}

	public SqliteOperationException(String detailMessage) {
		super(detailMessage);
	}
}
