package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;

/**
 * Runs a built query string, such as the transformer's output, returning rows from the given start
 * index using the options.
 */
public interface IDataAccess {
    /**
     * Execute a custom query.
     *
     * @param query SQL query to execute.
     * @param startIndex The one-based index of the first row returned.
     * @return The rows found.
     * @throws QueryException if the custom query cannot be executed.
     */
    IRepositoryRowSet execute(String query, int startIndex, QueryOptions queryOptions) throws QueryException;
}
