/*
 * Holds the paging, row-range, count and sort settings for a find query, and leaves cloning and
 * attribute validation to subclasses. When paging is on, the start and last rows are worked out
 * from the page number and page size, and any explicit row values are ignored. Subclasses build
 * their clone by calling copyTo, which copies every field into another instance. toXML wraps
 * whatever getXMLRepresentation returns inside a query element.
 */
package com.ibm.openpages.api.service.local.rule;

import com.ibm.openpages.api.respview.SortDirection;
import com.openpages.aurora.util.ArgumentList;
import com.openpages.sdk.common.InvalidArgumentException;

import java.io.Serializable;

public abstract class BaseFindOptionsImpl implements Cloneable, Serializable
{

	private static final long serialVersionUID = 5814048484787766422L;
	private int pageNum = 1;
	/**
	 * Starts at Integer.MAX_VALUE, so without paging one page holds everything.
	 */
	private int resultsPerPage = Integer.MAX_VALUE;
	/**
	 * Returned unchanged by getReturnStartRow unless paging is on; the same applies to lastRow
	 * below.
	 */
	private int startRow = -1;
	private int lastRow = -1;
	private int maxResults = Integer.MAX_VALUE;
	private boolean isPagingOn = false;
	
	private boolean includeTotalCount = true;
	private boolean returnOnlyCounts = false;

	private String sortFieldName;
	private String sortDirection;
	private int _andOr = 1;

	public String getSortFieldName()
	{
		return sortFieldName;
	}

	public void setSortFieldName(String sortFieldName)
	{
		// The subclass checks the name first, with the flag marking this as a set rather than a
		// get.
		this.validateAttribute(sortFieldName, true);
		this.sortFieldName = sortFieldName;
	}

	public SortDirection getSortDirection()
	{
		// Stored as the enum's string form and turned back into the constant with valueOf on each
		// read.
		return sortDirection != null ? SortDirection.valueOf(sortDirection) : null;
	}

	public void setSortDirection(SortDirection direction)
	{
		if (direction != null) sortDirection = direction.toString();
		else sortDirection = null;
	}

	public int getPageNum()
	{
		return pageNum;
	}
	
	public void setPageNum(int pageNum)
	{
		// Pages are 1-based, so zero or a negative number is rejected with code -131.
		if( pageNum < 1 ) throw new InvalidArgumentException(-131, new ArgumentList(new Integer(pageNum)));
		this.pageNum = pageNum;
	}

	public void setReturnStartRow(int startRow)
	{
		this.startRow = startRow;
	}
	
	public int getReturnStartRow()
	{
		int row = this.startRow;
		// With paging on, the first row is 1-based: page 3 with 25 per page gives (3 - 1) * 25 + 1
		// = 51.
		if( this.isPagingOn ) row = ( this.pageNum - 1 ) * this.resultsPerPage + 1;	
		return row;
	}

	public void setReturnLastRow(int lastRow)
	{
		this.lastRow = lastRow;
	}
	
	public int getReturnLastRow()
	{
		int row = this.lastRow;
		// The last row is inclusive: page 3 with 25 per page gives 3 * 25 = 75, which pairs with
		// the start row of 51.
		if( isPagingOn ) row = pageNum * resultsPerPage;
		return row;
	}

	public int getResultsPerPage()
	{
		return resultsPerPage;
	}
	
	public void setResultsPerPage(int resultsPerPage)
	{
		// A page size below 1 is rejected with code -132.
		if( resultsPerPage < 1 ) throw new InvalidArgumentException(-132, new ArgumentList(new Integer(resultsPerPage)));
		this.resultsPerPage = resultsPerPage;
	}
	
	public boolean getIsPagingOn()
	{
		return isPagingOn;
	}
	
	public void setPagingOn(boolean isPagingOn)
	{
		this.isPagingOn = isPagingOn;
	}
	
	public int getMaxResults()
	{
		return maxResults;
	}
	
	public void setMaxResults(int maxResults)
	{
		this.maxResults = maxResults;
	}
	
	/**
	 * Restores only the paging defaults; explicit start and last rows, sort settings, count flags
	 * and andOr keep their values.
	 */
	void resetPaging()
	{
		pageNum = 1;
		resultsPerPage = Integer.MAX_VALUE;
		maxResults = Integer.MAX_VALUE;
		isPagingOn = false;
	}

	public int getAndOr()
	{
		return _andOr;
	}
	
	public void setAndOr(int andOr)
	{
		this._andOr = andOr;
	}

	/**
	 * Returns the target so a subclass clone can create its own instance and then return the
	 * filled copy in one step.
	 */
	protected BaseFindOptionsImpl copyTo( 
			BaseFindOptionsImpl options )
	{
		options.pageNum = pageNum;
		options.resultsPerPage = resultsPerPage;
		options.maxResults = maxResults;
		options.isPagingOn = isPagingOn;
		options.startRow = startRow;
		options.lastRow = lastRow;
		options.includeTotalCount = includeTotalCount;
		options.returnOnlyCounts = returnOnlyCounts;
		options.sortFieldName = sortFieldName;
		options.sortDirection = sortDirection;
		options._andOr = _andOr;
		return options;
	}

	@Override
	public abstract Object clone();

	protected abstract void validateAttribute(Object attrib, boolean setNotJustGet);
	
	public void setIncludeTotalCount(boolean includeTotalCount) {
		this.includeTotalCount = includeTotalCount;
	}
	
	public boolean getIncludeTotalCount() {
		return includeTotalCount;
	}
	
	public void setReturnOnlyCounts(boolean returnOnlyCount) {
		this.returnOnlyCounts = returnOnlyCount;
	}
	
	public boolean getReturnOnlyCounts() {
		return returnOnlyCounts;
	}

	public String toXML()
	{
		// Builds the document by concatenating the XML header, the query element and the body from
		// getXMLRepresentation.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
		xml+="<query>\n";
		xml+=getXMLRepresentation();
		xml+="</query>\n";
		return xml;
	}
	
	/**
	 * The base class adds nothing, so toXML yields an empty query element unless a subclass
	 * overrides this.
	 */
	public String getXMLRepresentation()
	{
		StringBuilder xml = new StringBuilder();
		
		return xml.toString();
	}
}
