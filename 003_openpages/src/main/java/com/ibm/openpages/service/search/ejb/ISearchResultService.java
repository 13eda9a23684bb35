package com.ibm.openpages.service.search.ejb;

import com.ibm.openpages.service.search.FindVisibleOptions;
import com.ibm.openpages.service.search.SearchResourceInstance;
import com.openpages.aurora.service.framework.Service;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.security.AuroraAccessToken;

import java.util.List;

/**
 * Service contract shared by the local and remote views of the search result bean; the access
 * token is passed with each call.
 */
public interface ISearchResultService extends Service {

    /**
     * Finds the resources matching the given search result ids that are visible to the user
     * owning the access token.
     */
    List<SearchResourceInstance> findVisibleResources(AuroraAccessToken accessToken, FindVisibleOptions options) throws RepositoryServiceException;

}
