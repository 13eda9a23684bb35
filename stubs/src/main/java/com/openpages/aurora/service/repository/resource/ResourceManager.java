// Stand-in for the platform's ResourceManager: resources as the platform's managers read them, for one access token (hands on to the repository service).
package com.openpages.aurora.service.repository.resource;

import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.aurora.common.objectid.SetId;
import com.openpages.aurora.common.valueobject.ResourceNodeSummaryVO;
import com.openpages.aurora.service.persistence.store.Resource_;
import com.openpages.aurora.service.repository.RepositoryServiceException;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.Openpages;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.metadata.HierarchyType;
import com.openpages.sdk.metadata.HierarchyTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.ResourceNodeSummary;
import com.openpages.sdk.repository.ResourceSet;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ResourceManager {

    /** The hierarchy of the current business entity structure, the one hierarchy there is. */
    static final HierarchyType SOX_CURRENT = new HierarchyType(new HierarchyTypeId(ObjectId.next()), "SOX Current");

    protected AuroraAccessToken token;

    private RepositoryService repositoryService;

    public ResourceManager(AuroraAccessToken token) {
        this.token = token;
    }

    public HierarchyType getHierarchyType(String name) throws RepositoryServiceException {
        if (!SOX_CURRENT.getName().equals(name)) {
            throw new RepositoryServiceException(-3621, "No hierarchy type " + name, null);
        }
        return SOX_CURRENT;
    }

    public ResourceSet getSet(String name) throws Exception {
        return repository().getSet(name);
    }

    /** The resource and its parents in the set; the level is not used (a node summary has one level). */
    public ResourceNodeSummaryVO getNodeSummary(SetId setId, ResourceId resourceId, int level) throws Exception {
        ResourceNodeSummary node = repository().getNodeSummary(new com.openpages.sdk.repository.SetId(setId.getId()),
            new com.openpages.sdk.repository.ResourceId(resourceId.getId()));
        ArrayList<ResourceId> parents = new ArrayList<ResourceId>();
        for (com.openpages.sdk.repository.ResourceId parent : node.getParents()) {
            parents.add(new ResourceId(parent.getId()));
        }
        return new ResourceNodeSummaryVO(resourceId, parents);
    }

    public List findResources(HierFindResourceOptions options) throws Exception {
        return repository().findResources(options);
    }

    /**
     * The resources of the rows (read from the repository with their fields) that the user may read, the others left out;
     * the flags and fields asked for are what a read gives anyway.
     */
    public List<ResourceSummary> generateResourcesFromPOs(List<Resource_> rows, LabelId labelId, boolean includeProperties,
            boolean includeCustomProperties, boolean includeLocks, boolean includeVersions, boolean includeAssociations,
            boolean includeWorkflows, List<PropertyTypeId> propertyTypeIds) throws Exception {
        List<ResourceSummary> resources = new ArrayList<ResourceSummary>();
        for (Resource_ row : rows) {
            try {
                resources.add(repository().getResource(new com.openpages.sdk.repository.ResourceId(row.getResourceId().getId())));
            } catch (AccessDeniedException e) {
                continue;
            }
        }
        return resources;
    }

    private RepositoryService repository() throws Exception {
        if (repositoryService == null) {
            OpenpagesSession session = new OpenpagesSession(Openpages.getInstance("WebSphere", null).getSessionInfo(), true);
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("access.token", token);
            session.reInit(params);
            repositoryService = session.getRepositoryService();
        }
        return repositoryService;
    }
}
