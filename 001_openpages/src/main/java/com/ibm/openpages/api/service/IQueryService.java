package com.ibm.openpages.api.service;

import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.query.IQuery;

/**
 * The <code>IQueryService</code> object is the entry point for building and executing IQuery queries.
 * The QueryService can be obtained from the service factory. This is an example of invoking 
 * a query using the APISession:
 * <pre>
 * {@code
 *	    // Create API session
 *	    APISession session = new APISession("repoLocation", "", "", "");
 *	 
 *	 	// Get the query service factory
 *	 	IQueryServiceFactory queryServiceFactory = session.getFactory(IQueryServiceFactory.class);
 *		 
 *		// Get the query service
 *		IQueryService service = queryServiceFactory.getQueryService();
 *		 
 *		// Set the query
 *		IQuery query = service.buildQuery("select Name from Objectives where Name like '%Objective 0%'");
 *		 
 *		// Execute the query and get the result set.
 *		IResultSet resultSet = query.execute();
 *		 
 *		// Iterate through the result set
 *		while (resultSet.next()) {
 *			String objectiveName = resultSet.getString("Name");
 *			System.out.println("Result : " + objectiveName);
 *		}
 *	}
 * </pre>
 *
 */
public interface IQueryService {
	/**
	 * Maximum number of rows per query
	 */

	public static final int DEFAULT_MAX_ROWS = 0;	// No max set

	/**
	 * Get current max number of rows per query
	 */

	public  int getDefaultMaxRows() ;

	/**
	 * Set current max number of rows per query
	 */
	public void setDefaultMaxRows(
		int defaultMaxRows) ;

	/**
	 * builds a query object for execution given a SQL query string.
	 * This is a factory method to create an {@code IQuery} object.
	 * 
	 * @param query SQL query to execute
	 * @return an {@code IQuery} object.
	 */
	IQuery buildQuery(
		String query);

	/**
	 * builds a query object for execution given a SQL query string and an override Reporting Period.
	 * This is a factory method to create an {@code IQuery} object.
	 * 
	 * @param query SQL query to execute
	 * @param reportingPeriod used for query execution
	 * @return an {@code IQuery} object.
	 */
	IQuery buildQuery(
		String query,
		IReportingPeriod reportingPeriod);

}
