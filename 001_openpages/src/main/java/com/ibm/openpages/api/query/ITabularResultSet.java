package com.ibm.openpages.api.query;

/**
 * This Iterable object returns the result rows of a query. The rows can also be
 * read as IPage objects, each of which contains a block of rows. 
 * 
 */
public interface ITabularResultSet extends Iterable<IResultSetRow>
{
	/**
	 * 
	 * @return an Iterable containing IPage objects, each of which holds a block/page of rows
	 */
	Iterable<IPage> getPages();
	
	/**
	 * 
	 * @return the total number of rows
	 */
	int size();
}
