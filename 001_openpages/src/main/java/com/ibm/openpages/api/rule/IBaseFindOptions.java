package com.ibm.openpages.api.rule;

import com.ibm.openpages.api.respview.SortDirection;

/**
 * Defines a set of core methods common to all find option handler interfaces.
 * Refer to :
 * {@link com.ibm.openpages.api.rule.ITBRuleDefinitionFindOptions}
 * for more detailed comments.
 */
public interface IBaseFindOptions
{
    /**
     * Get the current sorting field name
     * 
     * @return The current sorting field name
     */
    public String getSortFieldName();
    
    /**
     * Set the sorting field name
     * 
     * @param sortFieldName The field name
     */
    public void setSortFieldName(String sortFieldName);
    
    /**
     * Get the sort direction
     * 
     * @return The current sort direction
     */
    public SortDirection getSortDirection();
    
    /**
     * Set the sorting direction
     * 
     * @param sortDirection
     *            The direction of sort
     */
    public void setSortDirection(SortDirection sortDirection);
    
    /* paging */
    /**
     * Get the the 1-based page number
     * @return 
     *      the requested page number
     */
    public int getPageNum();
    
    /**
     * Sets the 1-based page number
     * 
     * @param pageNum
     *              The requested page number
     */
    public void setPageNum(int pageNum);
   
    /**
     * Get the conditional 'and'/'or' value
     * 
     * @return the And/Or flag value:
     *      0 = and
     *      1 = or
     */
    public int getAndOr();

    /**
     * Sets the conditional 'and'/'or' value
     * 
     * @param andOr The flag:
     *      0 = and
     *      1 = or
     */
    public void setAndOr(int andOr);
    
    /**
     * Set the max number of results to be returned.
     * 
     * @param maxResults
     *              Max number of results expected
     */
    public void setMaxResults(int maxResults);

    /**
     * Get the max number of results expected
     * 
     * @return the maxResults value
     */
    public int getMaxResults();

    /**
     * Sets the flag indicating if paging is on
     * 
     * @param pagingOn The flag setting
     */
    public void setPagingOn(boolean pagingOn);
    
    /**
     * Get the flag indicating if paging is on
     * 
     * @return True if paging is on, else false
     */
    public boolean getIsPagingOn();
    
    /**
     * Set the number of results per page
     * 
     * @param resultsPerPage Number of results per page
     */
    public void setResultsPerPage(int resultsPerPage);
    
    /**
     * Get the number of results per page
     * 
     * @return Number of results per page
     */
    public int getResultsPerPage();
    
    /**
     * Sets the query page end row number.
     * 
     * @param returnLastRow
     *            The end row
     */    
    public void setReturnLastRow(int returnLastRow);
    
    /**
     * Get query page end row number
     * 
     * @return Query page end row number
     */
    public int getReturnLastRow();
    
    /**
     * Sets the query page start row number.
     * 
     * @param returnStartRow
     *            The query page start row number
     */
    public void setReturnStartRow(int returnStartRow);
    
    /**
     * Get query page start row number
     * 
     * @return Query page start row number
     */
    public int getReturnStartRow();
    
    /**
     * If true, the total number of rows the query filter can return, for the user, is included.
     * 
     * @param includeTotalCount
     *           The count value
     */
    public void setIncludeTotalCount(boolean includeTotalCount);
    
    /**
     * Get whether the total number of rows the query filter can return, for the user, is included.
     * 
     * @return True if total count included, false if not
     */
    public boolean getIncludeTotalCount();
    
    /**
     * If true, the find just returns the number of records that the find filter would return for a user.
     * 
     * @param returnOnlyCounts
     *            The count value
     */
    public void setReturnOnlyCounts(boolean returnOnlyCounts);
    
    /**
     * If true, the find just returns the number of records that the find filter would return for a user.
     * 
     * @return true if count is returned, false if not
     */
   public boolean getReturnOnlyCounts(); 
  
}
