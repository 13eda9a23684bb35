/*
 * Event for update.object. It carries the resource passed to the update and, once set by the
 * factory's returned-resource overload, the resource the update returned.
 */
package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.trigger.TriggerPositionType;

public class UpdateResourceEvent extends AbstractResourceEvent {

	// resource returned by the update operation
	private IResource updatedResource = null;
	
    public UpdateResourceEvent(TriggerPositionType position, Context context) {
		super(TriggerEventType.UPDATE_OBJECT, position, context);
	}

	public UpdateResourceEvent(IResource resource, TriggerPositionType position, Context context) {
		super(TriggerEventType.UPDATE_OBJECT, resource, position, context);
	}

	public IResource getUpdatedResource() {
		return updatedResource;
	}

	/**
	 * This setter is package-private, so only same-package code such as the factory sets it. The
	 * field stays null otherwise.
	 */
	void setUpdatedResource(IResource resource) {
		this.updatedResource = resource;
	}
}
