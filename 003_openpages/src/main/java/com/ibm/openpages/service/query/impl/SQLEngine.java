/*
 * Runs a query in two steps: the query transformer turns the parsed query objects into one SQL
 * string, and the storage manager executes it with startIndex and options passed through
 * unchanged. Both setters must be called before execute, or it throws NullPointerException.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.api.query.syntax.QueryObject;
import com.ibm.openpages.service.query.IRepositoryRowSet;
import com.ibm.openpages.service.query.QueryOptions;

import java.util.List;

public class SQLEngine {
	
	private IQueryTransformer queryTransformer;
	private IDataAccess storageManager;

	public void setQueryTransformer(IQueryTransformer queryTransformer) {
		this.queryTransformer = queryTransformer;
	}

	public void setStorageManager(IDataAccess storageManager) {
		this.storageManager = storageManager;
	}

	public IRepositoryRowSet execute(List<QueryObject> queryObjects,
									 int startIndex,
									 QueryOptions queryOptions) throws QueryException {

		String query = this.queryTransformer.transform(queryObjects, queryOptions);
		
		IRepositoryRowSet repositoryRowSet = null;
		repositoryRowSet = this.storageManager.execute(query, startIndex, queryOptions);	
		
		return repositoryRowSet;
	}
	
	
}
