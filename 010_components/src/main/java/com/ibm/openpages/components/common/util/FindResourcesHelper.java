/*
 * Builds hierarchical repository searches and runs them. Both entry points build their options
 * through getOptions, call RepositoryService.findResources, and, when paging is requested, copy
 * the total result count back into the caller's ObjectTypePagingOptions. getAssociatedObjects
 * searches without a level limit, while getDirectAssociations limits the search to one level and
 * forwards the primary-association flag. With paging, getOptions first resets the caller's total
 * to -1 and the search result then overwrites it.
 */
package com.ibm.openpages.components.common.util;

import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.LabelId;
import com.openpages.sdk.repository.ObjectTypePagingOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.SetNotFoundException;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.util.List;

/**
 * Helper class used to create the HierFindResourceOptions object, and call
 * RepositoryService.findResources()
 */
class FindResourcesHelper {

	/**
	 * Passes false for both immediateOnly and isPrimary, so no level limit is set and primary
	 * associations are not honored.
	 */
	static List<Resource> getAssociatedObjects(ResourceId rootObjectId,
			ContentTypeId rootObjectTypeId, ContentTypeId targetObjectTypeId, LabelId reportingPeriodId, boolean isTopDown, List<PropertyTypeId> propertyTypeIds, ObjectTypePagingOptions pagingOptions,
			OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException,
			SetNotFoundException {
		HierFindResourceOptions options = getOptions(rootObjectId,
				rootObjectTypeId, targetObjectTypeId,reportingPeriodId, isTopDown, false, false,
				propertyTypeIds, pagingOptions,
				session);

		RepositoryService service = session.getRepositoryService();
		List<Resource> objects = service.findResources(options);
		
		if(pagingOptions != null) {
			// With paging on, the result is cast to FindResourceList to read the total result
			// count that getOptions asked the search to include.
			pagingOptions.setTotalRecordCount(((FindResourceList) objects).getTotalResultCount());
		}
		
		return objects;
	}

	/**
	 * Follows the same flow as getAssociatedObjects, but passes immediateOnly as true, so the
	 * search is set to level 1 from the root, and it forwards isPrimary.
	 */
	static List<Resource> getDirectAssociations(ResourceId rootObjectId,
			ContentTypeId rootObjectTypeId, ContentTypeId targetObjectTypeId, LabelId reportingPeriodId, boolean isTopDown, boolean isPrimary,
			List<PropertyTypeId> propertyTypeIds, ObjectTypePagingOptions pagingOptions, OpenpagesSession session)
			throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException, SetNotFoundException {
		HierFindResourceOptions options = getOptions(rootObjectId,
				rootObjectTypeId, targetObjectTypeId, reportingPeriodId, isTopDown, true,isPrimary,
				propertyTypeIds, pagingOptions, session);

		RepositoryService service = session.getRepositoryService();
		List<Resource> objects = service.findResources(options);
		
		if(pagingOptions != null) {
			pagingOptions.setTotalRecordCount(((FindResourceList) objects).getTotalResultCount());
		}
		
		return objects;
	}

	private static HierFindResourceOptions getOptions(ResourceId rootObjectId,
			ContentTypeId rootObjectTypeId, ContentTypeId targetObjectTypeId, LabelId reportingPeriodId, boolean isTopDown,
			boolean immediateOnly, boolean isPrimary, List<PropertyTypeId> properties,
			ObjectTypePagingOptions pagingOptions, OpenpagesSession session) throws OpenpagesSessionException, OpenpagesServiceException,
			AccessDeniedException, SetNotFoundException {

		HierFindResourceOptions hierOptions = new HierFindResourceOptions();

		// Custom properties, and the large-text materializing tied to them, are turned on only for
		// a non-empty property list; null and empty both turn them off.
		boolean includeCustomProperties = (properties != null && properties
				.size() > 0);
		hierOptions.setScopeResourceId(rootObjectId);
		hierOptions.setLabelId(reportingPeriodId);
		hierOptions.setCheckAclFor(1);
		hierOptions.setReturnType(targetObjectTypeId);
		hierOptions.setIsTopDown(isTopDown);
		hierOptions.setHonorPrimaryAssociation(isPrimary);
		if (immediateOnly) {
			// Only retrieve objects that are directly associated to the root
			// object. This is, set the level to 1 relative to
			// the root object, which in essence is retrieving the immediate
			// children.
			hierOptions.setLevel(1);
		}
		hierOptions.setIncludeLocks(true);
		hierOptions.setIncludeCustomProperties(includeCustomProperties);
		hierOptions.setIsMaterializeLargeText(includeCustomProperties);
		hierOptions.setReturnProperties(properties);
		hierOptions.setIncludeVersion(true);

		// Without paging, the search is capped at 500 results. With paging, the page size and page
		// number come from the caller, and a total count is requested.
		if (pagingOptions == null) {
			hierOptions.setMaxResults(500);
		} else {
			// Resets the caller's total before the search; the entry points overwrite it from the
			// result once findResources returns.
			pagingOptions.setTotalRecordCount(-1);
			hierOptions.setResultsPerPage(pagingOptions.getPageSize());
			hierOptions.setPageNum(pagingOptions.getPageNumber());
			hierOptions.setPagingOn(true);
			hierOptions.setIncludeTotalCount(true);
		}

		// Criteria
		ContentTypeCriteria currentCTC = new ContentTypeCriteria(targetObjectTypeId);
		hierOptions.addCriteria(currentCTC);

		// The target type is always a criterion. The root type is added as a second criterion only
		// when its ID differs, so a type searched against itself gets one criterion.
		if (rootObjectTypeId.getId() != targetObjectTypeId.getId()) {
			ContentTypeCriteria rootCTC = new ContentTypeCriteria(rootObjectTypeId);
			hierOptions.addCriteria(rootCTC);
		}

		return hierOptions;
	}
}
