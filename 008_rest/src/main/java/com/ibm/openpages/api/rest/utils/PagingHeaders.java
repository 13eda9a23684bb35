package com.ibm.openpages.api.rest.utils;

import com.openpages.apps.common.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class PagingHeaders {
	private int rangeStart=0;
	
	private int rangeEnd=Integer.MAX_VALUE;
	
	private boolean usingPaging = false;
	
	public PagingHeaders(HttpServletRequest request){
		this(request.getHeader(RestConstants.REQUEST_HEADER_RANGE));
	}
	
	public PagingHeaders(String range){
		if(StringUtil.isGood(range)){
			try{
				// Set before parsing, so a malformed header still counts as paging, keeping
				// whatever bounds parsed first.
				usingPaging=true;
				
				// everything up to the equal sign is the range unit,
				// throw this away
				range=range.substring(range.indexOf("=")+1);
				
				// No dash gives -1 and the substring below throws; an open end like "10-" keeps
				// start 10 and end MAX_VALUE.
				int sep=range.indexOf("-");
				
				rangeStart=Integer.valueOf(range.substring(0,sep));
				rangeEnd=Integer.valueOf(range.substring(sep+1));
			}catch(NumberFormatException | IndexOutOfBoundsException e){
				// the header could not be parsed, just continue on
				// with defaults.  
			}
		}
	}
	
	public int getRangeStart() {
		return rangeStart;
	}

	public int getRangeEnd() {
		return rangeEnd;
	}

	/**
	 * Creates a content range string based on the request's details.
	 * If paging is not in use, 
	 * null is returned.
	 * 
	 * 
	 * @param pageSize - current page size
	 * @param estimatedTotal - total count
	 * @return the content range header value, or null when not paging
	 */
	public String createContentRangeHeader(int pageSize, int estimatedTotal){
		if(!usingPaging)
			return null;
		
		String contentRange = null;
		// A page size of zero or less always yields "items 0-0/0".
		if(pageSize>0){
			// Example: start 10, page size 25, total 20 gives "items 10-19/20".
			int last = rangeStart+pageSize-1;
			int total=estimatedTotal;
			last = Math.min(last, total-1);
			
			contentRange = new StringBuilder()
				.append("items ")
				.append(rangeStart)
				.append("-")
				.append(Integer.toString(last))
				.append("/")
				.append(Integer.toString(total))
				.toString();
		}
		else contentRange = "items 0-0/0";
		
		return contentRange;		
	}


	public boolean isUsingPaging(){
		return usingPaging;
	}
}
