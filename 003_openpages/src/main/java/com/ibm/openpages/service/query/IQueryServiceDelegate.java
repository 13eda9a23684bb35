/*
 * Client-side query contract without a token; calls can fail with repository errors or RMI
 * RemoteException.
 */
package com.ibm.openpages.service.query;

import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.rmi.RemoteException;

public interface IQueryServiceDelegate {

	IRepositoryRowSet query(String queryString, int rowNumber,
			QueryOptions queryOptions) throws RepositoryServiceException,
			RemoteException;

}
