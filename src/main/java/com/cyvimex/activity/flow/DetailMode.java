package com.cyvimex.activity.flow;

/**
 * Ordinal = grid position = FlowActivity.detailTitles index.
 */
enum DetailMode {
	ACCOUNT_DETAIL, IN_EX_DETAIL, TO_RECV, TO_PAY
}
