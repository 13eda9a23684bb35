package com.ibm.openpages.api.configuration;

import java.util.List;

/**
 * <p>
 * Represents a set of find option parameters: sort fields, search condition, paging
 * and count options.
 * </p>
 *
 */
public interface IFindOptions {
	
    /**
     * The fields used to sort the result set.
     * 
     * @return the sort fields.
     */
    public List<SortField> getSortFields();
    
    /**
     * The fields used to sort the result set. The field name should match the one retrieved from {@code IFieldDefinition.getName()}
     * @param sortFields the sort fields.
     */
    public void setSortFields(List<SortField> sortFields);
    
    /**
     * The find condition specified for this query.
     * 
     * @return IFindCondition
     * @see IFindCondition 
     */
    public IFindCondition getCondition();
    
    /**
     * The find condition specified for this query.
     * @param condition a condition object which defines the search criteria for this query.
     */
    public void setCondition(IFindCondition condition);
    
    /**
     * The result set page number.
     * @return the page number.
     */
    public int getPageNum();
    
    /**
     * Set the result set page number to request within all possible pages 
     * that form result set as specified by search criteria.
     * 
     * @param pageNum the page number.
     */
    public void setPageNum(int pageNum);
    
    /**
     * Method sets the integer number of results per page to return from the query
     * 
     * @param resultsPerPage number of results per page for results
     */
    public void setResultsPerPage(int resultsPerPage);
    
    /**
     * Method returns the integer number of results per page to return from the query.
     * 
     * @return The number of results per page
     */
    public int getResultsPerPage();

    /**
     * Method sets a boolean indicating if the response should include a total count
     * of the matching records
     * 
     * @param includeTotalCount - boolean indicating if the response should include a total count of the records which match the query
     */
    public void setIncludeTotalCount(boolean includeTotalCount);

    /**
     * Method returns a boolean indicating if the response should include a total count
     * of the matching records
     * 
     * @return boolean indicating if the total count is included
     */
    public boolean getIncludeTotalCount();

    /**
     * Method sets a boolean indicating if only the counts should be returned from the query.
     * 
     * @param returnOnlyCounts - boolean indicating if the query should only return total record counts
     */
    public void setReturnOnlyCounts(boolean returnOnlyCounts);


    /**
     * Method returns a boolean indicating if only the record counts will be returned from a query.
     * 
     * @return boolean indicating if only the record counts will be returned
     */
    public boolean getReturnOnlyCounts();
}
