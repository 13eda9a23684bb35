/*
 * Holds an already loaded list of resource summaries, a single resource, or just a count, and
 * exposes them as workflow resources created by index. The first process lookup by any item loads
 * the processes for every resource in the list at once, keyed by resource id, and all items share
 * that map. cloneFresh turns the list into a paged, id-based search over the same resources.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IGRCObject;
import com.ibm.openpages.api.service.IServiceFactory;
import com.ibm.openpages.api.service.local.Helper;
import com.ibm.openpages.api.service.local.resource.ResourceServiceUtil;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessContext;
import com.ibm.openpages.api.workflow.WFException;
import com.openpages.aurora.common.objectid.LabelId;
import com.openpages.aurora.service.persistence.Criteria;
import com.openpages.aurora.service.persistence.PersistenceUtil;
import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.repository.HierFindResourceOptions;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceSummary;
import com.openpages.sdk.search.ContentTypeCriteria;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Function;
import java.util.stream.Collectors;

public class ResourcesResult implements IResourcesResult {

	/**
	 * Holds the list size, 1 for a single resource, or a value the caller supplies when only a
	 * count is known.
	 */
	private final int count;
	private final List<ResourceSummary> resources;
	private Map<Id, IWFProcess> processes = null;
	private final IServiceFactory sf;
	WFProcessManager pm = null;

	ResourcesResult(IServiceFactory sf, List<ResourceSummary> findResourceList) throws Exception {
		this.sf = sf;
		if (findResourceList != null) {
			this.resources = findResourceList;
			count = resources.size();
		} else {
			resources = null;
			count = 0;
		}

		OpenpagesSession session = (OpenpagesSession) sf.getContext().get(Context.SERVICE_SESSION);
		pm = new WFProcessManager(session.getAuroraSession().getAccessToken());
	}

	public ResourcesResult(IServiceFactory sf, Resource singleResource) throws Exception {
		this.sf = sf;
		if (singleResource != null) {
			this.resources = Arrays.asList(singleResource);
			count = 1;
		} else {
			resources = null;
			count = 0;
		}

		OpenpagesSession session = (OpenpagesSession) sf.getContext().get(Context.SERVICE_SESSION);
		pm = new WFProcessManager(session.getAuroraSession().getAccessToken());
	}

	/**
	 * A count-only result has no list and no process manager, so it reports a total but cannot
	 * hand out items.
	 */
	ResourcesResult(IServiceFactory sf, int onlyTotalCount) {
		this.sf = sf;
		this.resources = null;
		this.count = onlyTotalCount;
	}

	public IResourcesResult cloneFresh() throws Exception {
		// The new search uses the first resource's content type, takes that resource's id as its
		// evaluation context, and is limited to the ids in this list. An empty or absent list
		// gives an empty count-only result.
		if (resources != null && resources.size() != 0) {
			// initialize a find resource options
			HierFindResourceOptions options = new HierFindResourceOptions();

			options.addCriteria(new ContentTypeCriteria(resources.get(0).getContentTypeId()));
			options.setIncludeTotalCount(true);
			options.setIncludeCustomProperties(true);
			options.setIncludeVersion(false);
			options.setLabelId(new LabelId(-1L));
			options.setIncludeLocks(true);

			return new PagedResourcesResultByIds(
					new EvaluationContext(sf, Helper.convert(resources.get(0).getResourceId()), null), options, resources
							.stream().map(r -> Helper.convert(r.getResourceId())).collect(Collectors.toList()));

		} else {
			// else return a result set with no results in it.
			return new ResourcesResult(sf, 0);
		}
	}

	class WFResourceImpl implements IWFResource {
		final int index;

		WFResourceImpl(int index) {
			this.index = index;
		}

		@Override
		public IGRCObject getGRCObject() {
			// The cast requires the list to hold full resources, not plain summaries.
			return ResourceServiceUtil.createGRCObjectForResource(sf, (Resource) resources.get(index));
		}

		@Override
		public Id getResourceId() {
			return Helper.convert(resources.get(index).getResourceId());
		}

		@Override
		public Id getProcessId() {
			// Taken from the loaded process rather than from the summary, so this call triggers
			// the batch process load.
			IWFProcess proc = getProcess();
			return proc != null ? proc.getId() : null;
		}

		@Override
		public IWFProcess getProcess() {
			if (processes == null) {
				// initialize all the process across all the resources found.
				Map<Id, IWFProcess> loaded = new HashMap<Id, IWFProcess>();
				// Builds criteria from every resource id in the list, so one load serves all
				// items.
				List<Criteria> cList = PersistenceUtil.createCriterias("resourceId",
						resources.stream().map(r -> r.getResourceId().toString()).collect(Collectors.toList()));
				try {
					for (Criteria c : cList) {
						// toMap fails if two processes belong to the same resource; any failure
						// becomes an unchecked error that lists all resource ids.
						loaded.putAll(pm.getProcesses(c).stream().collect(Collectors.toMap(
								IWFProcessContext::getResourceId, Function.identity())));
					}
					// Assigned only after every batch succeeds, so a failed load leaves the map
					// null and the next call retries.
					processes = loaded;
				} catch (Exception e) {
					throw new RuntimeException(new WFServiceException(WFException.INVALID_OBJECT_REFERENCE,
							Arrays.asList(String.join(",",
									resources.stream().map(r -> r.getResourceId().toString())
											.collect(Collectors.toList()))),
							e));
				}
			}
			// A resource with no matching process gives null.
			return processes.get(Helper.convert(resources.get(index).getResourceId()));
		}
	}

	@Override
	public int getTotalResultCount() {
		return count;
	}

	@Override
	public Iterator<IWFResource> iterator() {
		return new Iterator<IWFResource>() {
			int counter = 0;

			@Override
			public boolean hasNext() {
				return getTotalResultCount() > counter;
			}

			@Override
			public IWFResource next() {
				// Checked before hasNext. A count-only result with a positive count therefore
				// reports items through hasNext, yet next fails here with IllegalStateException.
				if (resources == null) {
					throw new IllegalStateException();
				}

				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return new WFResourceImpl(counter++);
			}
		};
	}
}
