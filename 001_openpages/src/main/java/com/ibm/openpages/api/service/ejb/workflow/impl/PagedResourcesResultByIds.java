/*
 * Narrows the paged search to an explicit list of resource ids, either given up front or collected
 * once from the search. It pages through that list by turning each slice of ids into an IN
 * condition on the resource id property. The total count is the length of the id list, and that
 * length decides where the inherited iterator stops.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.workflow.WFException;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyTypeId;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.ContentTypeCriteria;
import com.openpages.sdk.search.InCondition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PagedResourcesResultByIds extends PagedResourcesResult {

	PropertyTypeId idPropId = MetadataCache.getPropertyType("Core Attributes.Resource ID")
			.getPropertyTypeId();

	List<Id> resourceIds;

	public PagedResourcesResultByIds(EvaluationContext context, HierFindResourceOptions options, List<Id> resourceIds)
			throws Exception {
		super(context, options);

		if (resourceIds != null) {
			// The copy keeps later changes to the caller's list from shifting page boundaries; a
			// null list is filled lazily by getResourceIds.
			this.resourceIds = new ArrayList<Id>(resourceIds); // take a snapshot
		}
	}

	@Override
	public IResourcesResult cloneFresh() throws Exception {
		return new PagedResourcesResultByIds((EvaluationContext) context, options, resourceIds);
	}

	public List<Id> getResourceIds() {

		if (resourceIds == null) { // collect all matching ids page by page and keep them
			List<Id> ids = new ArrayList<Id>();
			int pageIndex = 1;
			// Collects ids in batches of ten times the larger of the page size and 100; a page
			// size of 50 gives batches of 1000.
			int resultsPerPageForIds = Math.max(options.getResultsPerPage(), DEFAULT_RESULTS_PER_PAGE) * 10;
			List<?> resSummaries = null;
			HierFindResourceOptions optionsPerPage = (HierFindResourceOptions) options.clone();
			try {
				do {
					optionsPerPage.setResultsPerPage(resultsPerPageForIds);
					optionsPerPage.setPageNum(pageIndex++);
					// Only ids are needed, so counts, custom properties, locks and workflow data
					// are switched off for these queries.
					optionsPerPage.setIncludeTotalCount(false);
					optionsPerPage.setIncludeCustomProperties(false);
					optionsPerPage.setIncludeLocks(false);
					optionsPerPage.setReturnOnlyCounts(false);
					optionsPerPage.setIncludeActiveWorkflows(false);
					resSummaries = rm.findResources(optionsPerPage);
					resSummaries.stream()
							.forEach(e -> ids.add(Helper.convert(((ResourceSummary) e).getResourceId())));
				} while (resSummaries.size() == resultsPerPageForIds);
				resourceIds = ids;
			} catch (Exception e) {
				throw new RuntimeException(new WFException(WFException.INVALID_OBJECT_REFERENCE,
						Arrays.asList(context.getResourceId(), optionsPerPage), e));
			}
		}
		return resourceIds;
	}

	@Override
	HierFindResourceOptions getOptionsForPage(int pageNum) {
		HierFindResourceOptions newOptions = (HierFindResourceOptions) options.clone();

		// add the condition for resouce_id
		InCondition condition = new InCondition();
		condition.setAttribute(idPropId);

		// Page n takes ids from (n-1) times the page size up to n times it, clipped to the list
		// size; with 100 per page and 250 ids, page 3 takes ids 200 to 249.
		getResourceIds().subList((pageNum - 1) * newOptions.getResultsPerPage(),
				Math.min(pageNum * newOptions.getResultsPerPage(), getResourceIds().size()))
				.stream().forEach(e -> condition.addValue(Helper.convert(ResourceId.class, e)));

		// An empty slice returns null, which fetch turns into an empty page without running a
		// query.
		if (condition.getValues() == null || condition.getValues().size() == 0) {
			return null; // no values to query.
		} else {
			// Casts the first criteria to a content type criteria and replaces its conditions with
			// the id filter. It clears the scope and includes active workflows, which getProcessId
			// reads from each summary.
			ContentTypeCriteria criteria = (ContentTypeCriteria) newOptions.getCriteriaList().get(0);
			criteria.setConditions(Arrays.asList(condition));
			newOptions.setIncludeActiveWorkflows(true);
			newOptions.setScopeResourceId(null);
			return newOptions;
		}
	}

	@Override
	public int getTotalResultCount() {
		return getResourceIds().size();
	}
}
