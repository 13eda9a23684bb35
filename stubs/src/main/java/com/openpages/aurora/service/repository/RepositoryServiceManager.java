// Stand-in for the platform's RepositoryServiceManager: the repository as the session beans call it, for one access token (hands on to the repository service of a session of that token).
package com.openpages.aurora.service.repository;

import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.service.framework.AbstractServiceManager;
import com.openpages.aurora.service.repository.resource.ResourceNotFoundException;
import com.openpages.aurora.service.framework.ServiceContext;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RepositoryServiceManager extends AbstractServiceManager implements IRepositoryServiceDelegate {

    public RepositoryServiceManager(AuroraAccessToken token) {
        super(token);
    }

    public RepositoryServiceManager(ServiceContext context) {
        super(context);
    }

    public List<ResourceSummary> findResources(AuroraAccessToken token, HierFindResourceOptions options) throws Exception {
        return repositoryService(token).findResources(options);
    }

    /** The id of the resource at the path; a path with no resource fails with the repository's own not-found error. */
    public ResourceId getResourceId(String fullPath) throws Exception {
        try {
            return new ResourceId(repositoryService(getServiceContext().getAccessToken()).getResourceId(fullPath).getId());
        }
        catch (com.openpages.sdk.repository.ResourceNotFoundException e) {
            throw new ResourceNotFoundException(ResourceNotFoundException.DEFAULT, Collections.<Object>singletonList(fullPath),
                e.getMessage());
        }
    }

    public List<ResourceSummary> listFolder(ResourceId folderId, FolderListOptions options) throws Exception {
        return repositoryService(getServiceContext().getAccessToken())
            .listFolder(new com.openpages.sdk.repository.ResourceId(folderId.getId()), options);
    }

    /** The repository service of a session signed in with the token. */
    static RepositoryService repositoryService(AuroraAccessToken token) throws Exception {
        OpenpagesSession session = new OpenpagesSession(Openpages.getInstance("WebSphere", null).getSessionInfo(), true);
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("access.token", token);
        session.reInit(params);
        return session.getRepositoryService();
    }
}
