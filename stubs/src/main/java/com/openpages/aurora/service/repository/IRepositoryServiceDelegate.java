// Stand-in for the platform's IRepositoryServiceDelegate: the repository as a delegate for one access token.
package com.openpages.aurora.service.repository;

import com.openpages.aurora.common.objectid.ResourceId;
import com.openpages.sdk.repository.FolderListOptions;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.List;

public interface IRepositoryServiceDelegate {

    ResourceId getResourceId(String fullPath) throws Exception;

    List<ResourceSummary> listFolder(ResourceId folderId, FolderListOptions options) throws Exception;
}
