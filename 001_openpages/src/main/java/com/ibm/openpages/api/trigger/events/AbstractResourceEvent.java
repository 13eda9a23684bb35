package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.trigger.TriggerPositionType;

/**
 * This is a base class for single resource events like resource creation.
 *
 */
public class AbstractResourceEvent extends AbstractEvent {

	/**
	 * Null when the event is built with the constructor that takes no resource, until setResource
	 * is called.
	 */
	private IResource resource     = null;

	/**
	 * Constructs a Resource events with event type, position type and the API
	 * context.
	 *
	 * @param triggerEventType Type of the event. For example, CREATE_OBJECT
	 * @param position		   Time of firing the trigger. Should be either PRE
	 or POST
	 * @param context		   The API context for this call
	 */
	public AbstractResourceEvent(TriggerEventType triggerEventType, TriggerPositionType position, Context context) {
		super(triggerEventType, position, context);
	}

	/**
	 * Constructs a AbstractResourceEvent with event type, position type, API
	 * context and IResource associated with this event.
	 *
	 * @param triggerEventType Type of the event. For example, CREATE_OBJECT.
	 * @param resource         IResource associated with this event.
	 * @param position         Time of firing the trigger. Should be either POST
	 or PRE.
	 * @param context          The API context for this call.
	 */
	public AbstractResourceEvent(TriggerEventType triggerEventType, IResource resource, TriggerPositionType position, Context context) {
		super(triggerEventType, position, context);
		this.resource = resource;
	}

	/**
	 * Gets resource.
	 *
	 * @return IResource.
	 */
	public IResource getResource() {
		return resource;
	}

	/**
	 * Sets resource
	 *
	 * @param resource
	 */
	void setResource(IResource resource) {
		// Package-private, so only classes in this package can swap the resource; handlers can
		// only read it.
		this.resource = resource;
	}
}
