/*
 * The two debt tabs: totals per payee, or all entries.
 */
package com.cyvimex.activity.flow;

enum DebtTab {
	PAYEE, ALL
}
