/*
 * Builds an unsaved resource for a named object type by first choosing or creating its folder and
 * then handing the folder id to the inherited populateResource overload. Also resolves a full path
 * to a resource id within a given reporting period label.
 */
package com.ibm.openpages.api.service.local.resource.actions;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.common.OpenpagesException;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.Bundle;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceLockedException;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.ArrayList;
import java.util.List;

public class ObjectUtil extends com.openpages.sdk.application.util.ObjectUtil {
	/**
	 * Package-private; also used to build the root object path in ObjectServiceCreateAction.
	 */
	static final String PATH_DELIMITER = "/";
	public static final String REGISTRY_ROOT_PATH_GRCM = "/OpenPages/Applications/GRCM/";
	
	public static ResourceId getResourceId(
		String fullPath,
		LabelId reportingPeriodId,
		OpenpagesSession session
		) throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, ResourceLockedException, ResourceNotFoundException {
		RepositoryService repositoryService = session.getRepositoryService();
		ResourceId resourceId = repositoryService.getResourceId(fullPath, reportingPeriodId);
		return resourceId;
	}
	
	public static Resource populateResource(
		String name,
		String title,
		String description,
		String comment,
		List<Bundle> bundles,
		String objectTypeName,
		String folderFullPath,
		OpenpagesSession session) throws OpenpagesException {
		RepositoryService repositoryService = session.getRepositoryService();
		ContentType objectType = MetadataCache.getContentType(objectTypeName);
		ContentTypeId objectTypeId = objectType.getContentTypeId();
		ResourceSummary folder = null;
		ResourceId folderId = null;
		// With no folder path the type's root folder is used and no folders are created.
		if (StringUtil.isGood(folderFullPath)) {
			String newFolderFullPath = folderFullPath;
			// Master types, and non-master types that are self-contained, get their own subfolder
			// named after the object. Example: path "/R/North" and name "Unit A" give
			// "/R/North/Unit A"; any other type uses "/R/North" itself.
			if (!ObjectTypeUtil.isMaster(objectTypeId)) {
				boolean isSelfContainedObjectType =
					isSelfContainedObjectType(objectTypeName);
				if (isSelfContainedObjectType) {
					newFolderFullPath = folderFullPath + PATH_DELIMITER + name;
				}
			} else {
				newFolderFullPath = folderFullPath + PATH_DELIMITER + name;
			}
			List<String> folderPaths = new ArrayList<String>();
			folderPaths.add(newFolderFullPath);
			List<ResourceSummary> folders =
				repositoryService.createFolders((ArrayList<String>)folderPaths);
			// One path is passed in, so the first returned summary is the target folder.
			folder = folders.get(0);
			folderId = folder.getResourceId();
		} else {
			folderId = objectType.getRootFolderId();
		}
		return populateResource(name, title, description, comment, bundles, objectTypeName, folderId, session);
	}
}
