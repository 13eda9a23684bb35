package com.ibm.openpages.components.rest;

import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.repository.FindResourceList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PagingHeaders {
	
	private static final String RANGE_FORMAT = "items %d-%d/%d";
	
	private int rangeStart = 0;
	private int rangeEnd = Integer.MAX_VALUE;
	
	private boolean usingPaging = false;
	
	public PagingHeaders(HttpServletRequest request) {
		this(request.getHeader(RestConstants.REQUEST_HEADER_RANGE));
	}

	public PagingHeaders(String range) {
		if (StringUtil.isGood(range)) {
			try {
				usingPaging = true;
				range = range.substring(range.indexOf("=") + 1);  // keep the part after the first equals sign
				int sep = range.indexOf("-");
				rangeStart = Integer.valueOf(range.substring(0, sep));
				rangeEnd = Integer.valueOf(range.substring(sep + 1)) + 1; // end value is inclusive, so rangeEnd is +1
			} catch (NumberFormatException | StringIndexOutOfBoundsException e) {
				// not a valid numeric range, ignore
			}
		}
	}
	
	public int getRangeStart() {
		return rangeStart;
	}
	
	public int getRangeEnd() {
		return rangeEnd;
	}
	
	public String addContentRangeHeader(HttpServletResponse response, FindResourceList resourceList) {
		
		if(!usingPaging || resourceList.isEmpty()) {
			return null; // no content range needed or result is empty, don't add paging headers
		}
		
		int start = Math.min(rangeStart + resourceList.size() - 1, resourceList.getTotalResultCount() -1);
		
		String contentRange = String.format(RANGE_FORMAT, rangeStart, start, resourceList.getTotalResultCount());
		
		response.addHeader(RestConstants.RESPONSE_HEADER_CONTENT_RANGE, contentRange);
		return contentRange;
	}
}
