/*
 * Holds the settings for when activity notifications fire and whom they reach, with the timing
 * values stored as eval units. Jackson reads and writes the fields directly, because getters and
 * setters are hidden from it, and null fields are left out of the output. The copy constructor
 * passes each eval unit through WFCacheableImpl.cloneWFObject, and setObjectInstanceReadOnly marks
 * this object and its three eval units. Every setter calls checkReadOnlyMode before it writes. The
 * eval-unit setters cast their argument to AbstractWFEvalUnit.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFEvalUnit;

import java.io.Serializable;

/**
 * Represents a single notification that triggers on due date or period before or after due.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, 
	getterVisibility = JsonAutoDetect.Visibility.NONE, 
	setterVisibility = JsonAutoDetect.Visibility.NONE, 
	isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFActivityNotificationDefinitionImpl extends WFObjectBaseImpl implements IWFActivityNotificationDefinition, Serializable {

	@JsonIgnore
	private static final long serialVersionUID = 8874671334347486200L;
	
	private boolean isEnabled;
	private AbstractWFEvalUnit firstNotification;
	private AbstractWFEvalUnit notificationFrequency;
	private boolean notifyOnDueDate;
	private AbstractWFEvalUnit overdueNotificationFrequency;
	private boolean notifyAssignees;
	private boolean notifySubscribers;
	
	/**
	 * Jackson uses this no-arg constructor and then fills the fields directly.
	 */
	public WFActivityNotificationDefinitionImpl() {
		// Default constructor for deserialization
	}

	/**
	 * super(from) copies the base state first. The booleans are copied by value, and the three
	 * eval units go through cloneWFObject instead of being shared with the source.
	 */
	protected WFActivityNotificationDefinitionImpl(WFActivityNotificationDefinitionImpl from) {
		super(from);
		this.isEnabled = from.isEnabled;
		this.firstNotification = WFCacheableImpl.cloneWFObject(from.firstNotification);
		this.notificationFrequency = WFCacheableImpl.cloneWFObject(from.notificationFrequency);
		this.overdueNotificationFrequency = WFCacheableImpl.cloneWFObject(from.overdueNotificationFrequency);
		this.notifyOnDueDate = from.notifyOnDueDate;
		this.notifyAssignees = from.notifyAssignees;
		this.notifySubscribers = from.notifySubscribers;
	}
	
	@Override
	public WFActivityNotificationDefinitionImpl clone() {
		return new WFActivityNotificationDefinitionImpl(this);
	}

	/**
	 * Sets the entire object graph to read-only
	 */
	@JsonIgnore
	@Override
	public void setObjectInstanceReadOnly() {
		// The base object is marked first, and then each eval unit field is handed to the helper,
		// including fields that are null.
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(firstNotification);
		WFCacheableImpl.setObjectInstanceReadOnly(notificationFrequency);
		WFCacheableImpl.setObjectInstanceReadOnly(overdueNotificationFrequency);
	}

	@Override
	public boolean isEnabled() {
		return isEnabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The read-only check runs before the assignment, so the field is written only after
		// checkReadOnlyMode returns.
		checkReadOnlyMode();
		this.isEnabled = enabled;		
	}

	@Override
	public IWFEvalUnit getFirstNotification() {
		return firstNotification;
	}

	@Override
	public void setFirstNotification(IWFEvalUnit daysBeforeDueDate) {
		checkReadOnlyMode();
		// An IWFEvalUnit that is not an AbstractWFEvalUnit fails this cast with
		// ClassCastException. A null argument passes the cast and clears the setting.
		this.firstNotification = (AbstractWFEvalUnit)daysBeforeDueDate;		
	}

	@Override
	public IWFEvalUnit getNotificationFrequency() {
		return notificationFrequency;
	}

	@Override
	public void setNotificationFrequency(IWFEvalUnit notificationFrequency) {
		checkReadOnlyMode();
		this.notificationFrequency = (AbstractWFEvalUnit)notificationFrequency;		
	}

	@Override
	public boolean isNotifyOnDueDate() {
		return notifyOnDueDate;
	}

	@Override
	public void setNotifyOnDueDate(boolean notifyOnDueDate) {
		checkReadOnlyMode();
		this.notifyOnDueDate = notifyOnDueDate;		
	}

	@Override
	public void setOverdueNotificationFrequency(IWFEvalUnit overdueNotificationFrequency) {
		checkReadOnlyMode();
		this.overdueNotificationFrequency = (AbstractWFEvalUnit)overdueNotificationFrequency;		
	}
	
	@Override
	public IWFEvalUnit getOverdueNotificationFrequency() {
		return overdueNotificationFrequency;
	}

	@Override
	public void setNotifyAssignees(boolean notifyAssignees) {
		checkReadOnlyMode();
		this.notifyAssignees = notifyAssignees;
	}

	@Override
	public boolean isNotifyAssignees() {
		return notifyAssignees;
	}

	@Override
	public void setNotifySubscribers(boolean notifySubscribers) {
		checkReadOnlyMode();
		this.notifySubscribers = notifySubscribers;
	}

	@Override
	public boolean isNotifySubscribers() {
		return notifySubscribers;
	}
}
