package com.ibm.openpages.api.respview;

/**
 * Defines enumeration of date range types.
 */
public enum DateRangeType {
	/**
	 * Renaming a constant changes the string returned by name() and accepted by valueOf().
	 */
	staticRange, allTime, oneMonth, threeMonth, sixMonth, twelveMonth, twentyfourMonth;
}
