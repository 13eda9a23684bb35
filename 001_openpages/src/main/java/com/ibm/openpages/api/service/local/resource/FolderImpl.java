/*
 * A folder resource whose children are listed by the resource service, scoped to the folder's
 * reporting period and a containee filter.
 */
package com.ibm.openpages.api.service.local.resource;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IReportingPeriod;
import com.ibm.openpages.api.resource.ContaineeFilter;
import com.ibm.openpages.api.resource.IFolder;
import com.ibm.openpages.api.resource.IResource;
import com.openpages.sdk.repository.Resource;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class FolderImpl extends ResourceImpl implements IFolder {

	public FolderImpl(Resource resource, IReportingPeriod reportingPeriod, ResourceServiceImpl resourceService) {
		super(resource, reportingPeriod, resourceService);
	}

	@Override
	public List<IResource> getContainees(ContaineeFilter filter) {
		Check.checkNotNull(filter, "filter cannot be null.");

		return resourceService.getContainees(resource, reportingPeriod, filter);
	}

	@Override
	public List<IResource> getContainees() {
		// The no-argument form passes a newly built default filter.
		return getContainees(new ContaineeFilter());
	}
}
