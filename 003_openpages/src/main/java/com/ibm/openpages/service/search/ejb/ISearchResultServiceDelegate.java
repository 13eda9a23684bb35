/*
 * Declares one lookup that returns the search result resources visible under the given options. It
 * takes no access token, and callers must handle both repository errors and RMI remote failures.
 */
package com.ibm.openpages.service.search.ejb;

import com.ibm.openpages.service.search.FindVisibleOptions;
import com.ibm.openpages.service.search.SearchResourceInstance;
import com.openpages.aurora.service.repository.RepositoryServiceException;

import java.rmi.RemoteException;
import java.util.List;

public interface ISearchResultServiceDelegate {
	
    /**
    * Retrieves visible resources from the repository
    */
    public List<SearchResourceInstance> findVisibleResources(FindVisibleOptions options) throws RepositoryServiceException, RemoteException;
}
