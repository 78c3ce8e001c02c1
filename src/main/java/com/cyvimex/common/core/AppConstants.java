package com.cyvimex.common.core;

/**
 * Shared Integer codes: SIMPLE_EDITION and EDITION_QUICK are both 1, while TALLY_TYPE and
 * S_TALLY_TYPE are 1 and 2.
 */
public class AppConstants {

	public static final Integer SIMPLE_EDITION = 1;

	public static final Integer EDITION_QUICK = 1;

	public static final Integer BASIC_EDITION = 2;

	public static final Integer TALLY_TYPE = 1;

	public static final Integer S_TALLY_TYPE = 2;
}
