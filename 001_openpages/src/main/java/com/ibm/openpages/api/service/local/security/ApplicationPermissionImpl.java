/*
 * Adapts an SDK application permission to the API interface, reading the name, full name,
 * description and editable flag straight from it. Sub-permissions are wrapped in new adapters that
 * share the same security service. Equality is defined by id plus full name, so two adapters built
 * at different times for the same permission compare equal.
 */
package com.ibm.openpages.api.service.local.security;

import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.security.IApplicationPermission;
import com.openpages.sdk.security.ApplicationPermission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationPermissionImpl implements IApplicationPermission {

	private ApplicationPermission applicationPermission = null;
	/**
	 * Only passed on to each sub-permission wrapper; no other method here reads it.
	 */
	private SecurityServiceImpl securityService = null;
	/**
	 * ApplicationPermissionImpl constructor
	 * @param applicationPermission - valid object permission
	 * @param securityService
	 */
	ApplicationPermissionImpl(ApplicationPermission applicationPermission, SecurityServiceImpl securityService) {
		this.securityService = securityService;
		this.applicationPermission = applicationPermission;
	}
	
	@Override
	public String getName() {
		return applicationPermission.getName();
	}

	@Override
	public String getFullName() {
		return applicationPermission.getFullName();
	}

	@Override
	public Id getId() {
		// The SDK id is numeric and is stored as text, so id 42 gives an API Id holding "42".
		Id id = new Id(Long.toString(applicationPermission.getApplicationPermissionId().getId()));
		return id;
	}

	@Override
	public String getDescription() {
		return applicationPermission.getDescription();
	}

	public boolean isEditable() {
		return applicationPermission.getEditable();
	}

	@Override
	public List<IApplicationPermission> getSubPermissions() {
		// Each call builds a fresh list of fresh wrappers, so the caller can change the returned
		// list without affecting this object or the SDK permission.
		List<IApplicationPermission> subPermissions = new ArrayList<IApplicationPermission>();
		List<ApplicationPermission> opSubPermissions = this.applicationPermission
				.getSubPermissions();
		Iterator<ApplicationPermission> subPermissionIt = opSubPermissions
				.iterator();
		while (subPermissionIt.hasNext()) {
			ApplicationPermission applicationPermission = subPermissionIt.next();
			// Each wrapper gets the same security service, so nested sub-permissions can be
			// expanded the same way in turn.
			ApplicationPermissionImpl applicationPermissionImpl = new ApplicationPermissionImpl(applicationPermission, securityService);
			subPermissions.add(applicationPermissionImpl);
		}

		return subPermissions;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		// Any IApplicationPermission implementation can compare equal to this one, not only this
		// class, as long as both its id and its full name match.
		if (false == obj instanceof IApplicationPermission) {
			return false;
		}
		IApplicationPermission compareToPermission = (IApplicationPermission)obj;
		return getId().equals(compareToPermission.getId()) && (getFullName().equals(compareToPermission.getFullName()));
	}

	@Override
	public int hashCode() {
		// Based on the full name only, which equal permissions always share.
		String fullName = getFullName();
		return fullName == null ? 0 : fullName.hashCode();
	}
}
