/*
 * Pages through the results of a hierarchical resource search and exposes each hit as a workflow
 * resource whose full object and active process are loaded on demand. The constructor copies the
 * caller's options and forces paging on. fetch runs one page query with options built by
 * getOptionsForPage, and fetchFirstPage caches page 1 and the total it reports. The iterator moves
 * to the next page only when the current one is used up. The first time any item on a page asks
 * for its process, the processes for that whole page are loaded in one batch.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.workflow.IEvaluationContext;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessContext;
import com.ibm.openpages.api.workflow.WFException;
import com.openpages.aurora.common.objectid.WFProcessInstanceId;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.sdk.OpenpagesServiceException;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.OpenpagesSessionException;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.repository.AccessDeniedException;
import com.openpages.sdk.repository.FindResourceList;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceNotFoundException;
import com.openpages.sdk.repository.ResourceSummary;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;

public class PagedResourcesResult implements IResourcesResult {

	/**
	 * Stays at -1 until page 1 has been fetched, so read it only through getTotalResultCount,
	 * which fetches that page first.
	 */
	private int totalCount = -1;
	final IEvaluationContext context;
	final HierFindResourceOptions options;
	private FindResourceList firstPageResult = null;
	RepositoryService rm = null;
	WFProcessManager pm = null;

	static final int DEFAULT_RESULTS_PER_PAGE = 100;

	public PagedResourcesResult(EvaluationContext context, HierFindResourceOptions options) throws Exception {
		this.context = context;
		// Works on a clone, so turning paging on and setting a page size never change the options
		// object the caller passed in.
		this.options = (HierFindResourceOptions) options.clone();
		this.options.setPagingOn(true);
		// A page size of Integer.MAX_VALUE counts as unset and is replaced by the registry value,
		// or by 100 if the registry has none.
		if (this.options.getResultsPerPage() == Integer.MAX_VALUE) {
			this.options.setResultsPerPage(Registry.getIntValue(
					"/OpenPages/Platform/Workflow Implementations/OpenPages/Default Results Per Page",
					DEFAULT_RESULTS_PER_PAGE));
		}

		rm = ((OpenpagesSession) context.getServiceFactory().getContext()
				.get(Context.SERVICE_SESSION))
						.getRepositoryService();
		pm = new WFProcessManager(context.getAccessToken());
	}

	@Override
	public int getTotalResultCount() {
		fetchFirstPage();
		return totalCount;
	}

	@Override
	public IResourcesResult cloneFresh() throws Exception {
		return new PagedResourcesResult((EvaluationContext) context, options);
	}

	/**
	 * Runs the page 1 query at most once per instance, and every later call reuses the cached
	 * list, including the call made when an iterator starts.
	 */
	private FindResourceList fetchFirstPage() {
		if (firstPageResult == null) {
			firstPageResult = fetch(1);

			totalCount = firstPageResult.getTotalResultCount();
		}
		return firstPageResult;
	}

	/**
	 * Clones the base options on every call, so one query's page number never carries into
	 * another; an override may narrow the query and return null when a page has nothing to ask
	 * for.
	 */
	HierFindResourceOptions getOptionsForPage(int pageNum) {
		HierFindResourceOptions newOptions = (HierFindResourceOptions) options.clone();
		newOptions.setPageNum(pageNum);
		return newOptions;
	}

	private FindResourceList fetch(int pageNum) {

		long starttime = WFLogUtil.logEnterAndReturnTimeTrace(PagedResourcesResult.class, "fetch");
		FindResourceList result = null;
		HierFindResourceOptions newOptions = null;
		try {
			newOptions = getOptionsForPage(pageNum);
			// A null from an override means no query is needed, so an empty page with a total of
			// zero is built without calling the repository.
			if (newOptions == null) { // no records match
				result = new FindResourceList(null, pageNum, 0, Collections.emptyList());
			} else {
				result = (FindResourceList) rm.findResources(newOptions);
			}
		} catch (Exception e) {
			throw new RuntimeException(new WFException(WFException.INVALID_OBJECT_REFERENCE,
					Arrays.asList(context.getResourceId(), newOptions != null ? newOptions.toString() : ""), e));
		} finally {
			if (WFLogUtil._logger.isTraceEnabled()) {
				Map<String, Object> params = new LinkedHashMap<String, Object>();
				params.put("context", context);
				params.put("pageNum", pageNum);
				if (newOptions != null) {
					params.put("options", newOptions.toString());
				}
				if (result != null) {
					params.put("totalCount", result.getTotalResultCount());
					params.put("pageCount", result.size());
				}
				WFLogUtil.logExit(PagedResourcesResult.class, "fetch", starttime, result == null ? null : result,
						params);
			}
		}
		return result;
	}

	/**
	 * Re-reads the candidate while its latest version has no bundle with an id and it passes the
	 * type, checkout and content type tests in the loop condition; any other resource is returned
	 * as is. Each pass compares a fresh summary's version id with the candidate's. If they are
	 * equal the loop stops; if they differ the resource is read again and rechecked. A difference
	 * on the last allowed pass throws instead.
	 */
	private static Resource populateValidResource(Resource candidate, RepositoryService rs)
			throws OpenpagesSessionException, OpenpagesServiceException, AccessDeniedException,
			ResourceNotFoundException {
		int retry_count = Registry.getIntValue(
				"/OpenPages/Platform/Repository/Resource/Versioning/Concurrent Read Retry Count", 10);
		int i;
		for (i = 0; i < retry_count
				&& !candidate.getLatestVersion().getBundles().stream().anyMatch(b -> b.getBundleId() != null)
				&& candidate.getResourceTypeId().getId() == 1L
				&& !candidate.getCheckedOut() && candidate.getContentTypeId() != null
				&& MetadataCache.getContentType(candidate.getContentTypeId())
						.getType() == 3;
				candidate = rs.getResource(candidate.getResourceId()), i++) {
			// check again to see if a newer version has started returning bundle_id.
			ResourceSummary newSummary = rs.getResourceSummary(candidate.getResourceId());
			if (newSummary.getVersionId().equals(candidate.getVersionId())) {
				break;
			} else {
				if (i == retry_count - 1) {
					throw new RuntimeException(
							"Failed to fetch latest version of resource : " + candidate.getResourceId() + " after "
									+ retry_count + " retries.");
				}
			}
		}
		return candidate;
	}

	public Iterator<IResourcesResult.IWFResource> iterator() {
		return new Iterator<IResourcesResult.IWFResource>() {
			int indexPerPage = 0;
			// Starts on the cached first page, so creating an iterator runs the page 1 query if it
			// has not run yet.
			List<ResourceSummary> resourcesPerPage = fetchFirstPage();
			// Maps process id to process for the current page only; null means not yet loaded, and
			// it is reset on every page change.
			Map<Id, IWFProcess> processesPerPage = null;
			int pageNum = 1;

			class WFResourceImpl implements IWFResource {
				/**
				 * Index into the page that was current when next created this item; lookups read
				 * the iterator's page list at call time.
				 */
				final int index;
				Resource res = null;

				WFResourceImpl(int index) {
					this.index = index;
				}

				/**
				 * Reads the full resource once and keeps it; repository errors become unchecked
				 * invalid object reference errors naming both resource ids.
				 */
				private Resource getResource() {
					if (res == null) {

						try {
							res = populateValidResource((Resource) resourcesPerPage.get(index), rm);

						} catch (OpenpagesSessionException | ResourceNotFoundException | AccessDeniedException
								| OpenpagesServiceException e) {
							throw new RuntimeException(new WFException(WFException.INVALID_OBJECT_REFERENCE,
									Arrays.asList(context.getResourceId(), resourcesPerPage.get(index).getResourceId()),
									e));
						}
					}
					return res;
				}

				@Override
				public IGRCObject getGRCObject() {
					return ResourceServiceUtil.createGRCObjectForResource(context.getServiceFactory(), getResource());
				}

				@Override
				public Id getResourceId() {
					return Helper.convert(resourcesPerPage.get(index).getResourceId());
				}

				/**
				 * Uses only the first active workflow id; a resource with none has no process id.
				 */
				public Id getProcessId() {
					List<WFProcessInstanceId> wfIds = resourcesPerPage.get(index).getActiveWorkflowIds();
					return wfIds != null && wfIds.size() > 0 ? Helper.convert(wfIds.get(0)) : null;
				}

				@Override
				public IWFProcess getProcess() {
					if (processesPerPage == null) {
						// initialize all the process across all resources in this page.
						processesPerPage = new HashMap<Id, IWFProcess>();
						// Builds criteria from the first active workflow id of each resource on
						// the page, so one set of queries serves every item on it.
						List<Criteria> cList = PersistenceUtil.createCriterias("wfProcessInstanceId",
								resourcesPerPage.stream()
										.filter(r -> r.getActiveWorkflowIds() != null
												&& r.getActiveWorkflowIds().size() > 0)
										.map(r -> r.getActiveWorkflowIds().get(0).toString())
										.collect(Collectors.toList()));
						try {
							for (Criteria c : cList) {
								// Collectors.toMap throws if two processes share an id; the catch
								// below handles that like any other failure.
								processesPerPage.putAll(pm.getProcesses(c).stream().collect(
										Collectors.toMap(IWFProcessContext::getId,
												Function.identity())));
							}
						} catch (Exception e) {
							// Clearing the map makes the next call retry the whole page load
							// instead of reading a partial map.
							processesPerPage = null;
							throw new RuntimeException(new WFException(WFException.INVALID_OBJECT_REFERENCE,
									Arrays.asList(context.getResourceId(), resourcesPerPage.get(index).getResourceId()),
									e));
						}
					}
					Id procId = getProcessId();
					return procId != null ? processesPerPage.get(procId) : null;
				}
			}

			// Does nothing while unread items remain. Otherwise it requests later pages until one
			// is non-empty or the page size times the last page number reaches the total. With 100
			// per page and a total of 250, it fetches pages 2 and 3, and then 300 >= 250 ends the
			// walk with an empty list.
			private void fetchNextPage() {
				if (resourcesPerPage.size() <= indexPerPage) {
					do {
						// getTotalResultCount can be overridden, so a subclass that counts
						// differently also decides where paging stops.
						if (options.getResultsPerPage() * pageNum >= getTotalResultCount()) {
							resourcesPerPage = Collections.emptyList(); // reached the end.
							break;
						} else {
							resourcesPerPage = fetch(++pageNum);
						}
					} while (resourcesPerPage.size() <= 0);
					processesPerPage = null;
					indexPerPage = 0;
				}
			}

			@Override
			public boolean hasNext() {
				fetchNextPage();
				return resourcesPerPage.size() > indexPerPage;
			}

			@Override
			public IWFResource next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				// Hands out the current index and moves past it; hasNext has already switched to a
				// fresh page if one was needed.
				return new WFResourceImpl(indexPerPage++);
			}
		};
	}
}
