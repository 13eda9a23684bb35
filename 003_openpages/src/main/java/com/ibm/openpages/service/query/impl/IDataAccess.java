package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;

/**
 * Runs a built query string, such as the transformer's output, returning rows using the given page
 * size and options.
 */
public interface IDataAccess {
    /**
     * Execute a custom query.
     *
     * @param query SQL query to execute.
     * @param pageSize The page size.
     * @return The rows found.
     * @throws QueryException if the custom query cannot be executed.
     */
    IRepositoryRowSet execute(String query, int pageSize, QueryOptions queryOptions) throws QueryException;
}
