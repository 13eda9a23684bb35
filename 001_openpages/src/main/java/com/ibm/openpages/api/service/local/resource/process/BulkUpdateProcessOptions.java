package com.ibm.openpages.api.service.local.resource.process;

import com.openpages.sdk.repository.Property;
import com.openpages.sdk.repository.ResourceId;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Options to be passed through to the Bulk Update process.
 * 
 *
 */
public class BulkUpdateProcessOptions implements Serializable{
	private static final long serialVersionUID = -8914923133603284582L;
	/** A list of Resource Ids */
	List<ResourceId> resourceIds = new ArrayList<>();
	
	/** A list of Properties to set on the resources */
	List<Property> properties = new ArrayList<>();
	
	
	/**
	 * A null list is replaced by an empty one, so the getters never return null. A non-null list
	 * is stored as given, so later changes by the caller are seen here.
	 */
	public BulkUpdateProcessOptions(List<ResourceId> resourceIds, List<Property> properties) {
		if (resourceIds != null) {
			this.resourceIds = resourceIds;
		}
		if (properties != null) {
			this.properties = properties;
		}
	}
	
	public List<ResourceId> getResourceIds() {
		return resourceIds;
	}
	
	public List<Property> getProperties() {
		return properties;
	}
}
