/*
 * Holds the HTTP header names used for paging REST results.
 */
package com.ibm.openpages.api.rest.utils;

public class RestConstants {

	/**
	 * PagingHeaders reads this header, e.g. "items=0-24" gives items 0 through 24.
	 */
	public static final String REQUEST_HEADER_RANGE = "Range";

	public static final String RESPONSE_HEADER_CONTENT_RANGE="Content-Range";	

}
