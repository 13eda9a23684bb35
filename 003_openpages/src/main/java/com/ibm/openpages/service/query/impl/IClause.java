package com.ibm.openpages.service.query.impl;

/**
 * Builds one SQL clause; the transformer appends the returned text to the query as is.
 */
public interface IClause {
	/**
	 * <p>
	 * Generate the Clause.
	 * </p>
	 * 
	 * @return The Clause String for this implementation.
	 */
	String build() throws Exception;
}
