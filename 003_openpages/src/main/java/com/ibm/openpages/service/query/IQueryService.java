/*
 * Server-side query contract: runs a query string for the caller identified by an access token,
 * from a row number, shaped by QueryOptions.
 */
package com.ibm.openpages.service.query;

import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.security.AuroraAccessToken;

public interface IQueryService extends Service {

	IRepositoryRowSet query(AuroraAccessToken token, String queryString,
			int rowNumber, QueryOptions queryOptions)
			throws RepositoryServiceException;

}
