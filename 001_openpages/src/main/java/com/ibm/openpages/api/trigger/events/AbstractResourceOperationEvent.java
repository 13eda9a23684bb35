package com.ibm.openpages.api.trigger.events;

import com.ibm.openpages.api.Context;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.trigger.TriggerPositionType;

import java.util.ArrayList;
import java.util.List;

/**
 * This is a base class for all multiple resource operation events like
 * AssociateObject, DisassociateObject, MoveObject, CopyObject.
 *
 */
public class AbstractResourceOperationEvent extends AbstractEvent {

	/**
	 * Subclasses give these lists their meaning. Associate and disassociate events keep children
	 * as sources and parents as targets. Copy events keep the copied object as source and the
	 * destination as target.
	 */
	private List<Id> sourceResources = new ArrayList<Id>();
	private List<Id> targetResources = new ArrayList<Id>();

	/**
	 * Constructs a System events with event type, position type and the API
	 * context.
	 *
	 * @param triggerEventType Type of the event. For example, COPY_OBJECTS
	 * @param position		   Time of firing the trigger. Should be either PRE
	 or POST
	 * @param context		   The API context for this call
	 */

	public AbstractResourceOperationEvent(TriggerEventType triggerEventType, TriggerPositionType position, Context context) {
		super(triggerEventType, position, context);
	}

	/**
	 * Gets list of source object ids.
	 *
	 * @return resource ids
	 */
	protected List<Id> getSourceResources() {
		return sourceResources;
	}

	/**
	 * Sets List of source resources.
	 *
	 * @param sourceResources
	 */
	void setSourceResources(List<Id> sourceResources) {
		// Stores the given list itself; a null list replaces the empty default.
		this.sourceResources = sourceResources;
	}

	/**
	 * Gets List of target object ids.
	 *
	 * @return target resource ids
	 */
	protected List<Id> getTargetResources() {
		return targetResources;
	}

	/**
	 * Sets List of target resources.
	 *
	 * @param targetResources
	 */
	void setTargetResources(List<Id> targetResources) {
		this.targetResources = targetResources;
	}
}
