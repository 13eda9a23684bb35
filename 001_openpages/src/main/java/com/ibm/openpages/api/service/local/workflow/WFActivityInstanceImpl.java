/*
 * Serializable data holder for one workflow activity instance, holding its ids, state, actor
 * lists, dates, permission flags and nested process context, sub-processes and sub-activities.
 * Jackson writes and reads every Id field through the IdSerializer and IdDeSerializer pair, and it
 * builds the interface-typed process fields as WFProcessImpl. The setters store the given
 * references directly and do no read-only check, so a list passed in stays shared with the caller.
 * isActive is the only derived value, and it is computed from state alone.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessContext;
import com.ibm.openpages.api.workflow.WFActivityInstanceState;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Basic implementation of IWFActivityInstance interface
 */
public class WFActivityInstanceImpl extends WFObjectBaseImpl implements IWFActivityInstance, Serializable {
	/**
	 * Pinned so Java serialization uses this value instead of deriving one from the class shape.
	 */
	private static final long serialVersionUID = -3865567812327664779L;

	/**
	 * The same serializer pair sits on all six Id fields, so each Id goes through IdSerializer and
	 * IdDeSerializer instead of Jackson's default bean mapping, and all of them round-trip in one
	 * form.
	 */
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id id;
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id processInstanceId;
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id activityId;
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id parentId;
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id previousActivityId;
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id resourceId;
	/**
	 * Read by isActive, where a null state counts as not active.
	 */
	private WFActivityInstanceState state;
	private List<String> assignees;
	private List<String> subscribers;
	private List<String> otherActors;
	private Date dueDate;
	/**
	 * Boxed, so each flag can be null as well as true or false, and a caller that unboxes it must
	 * handle null.
	 */
	private Boolean canReadResource;
	private Boolean canUpdateResource;
	private Boolean canProcessTransition;
	private String action;
	private Date modifiedDate;
	private String modifiedBy;
	private Date createdDate;
	private String createdBy;

	/**
	 * Jackson cannot create an instance of an interface, so the concrete class is named here, and
	 * a JSON context object always comes back as a WFProcessImpl.
	 */
	@JsonDeserialize(as = WFProcessImpl.class)
	private IWFProcessContext processContext;

	/**
	 * contentAs applies the same concrete-class rule to each element of the list, not to the list
	 * itself.
	 */
	@JsonDeserialize(contentAs = WFProcessImpl.class)
	private List<IWFProcess> subProcesses;
	private List<IWFActivityInstance> subActivities;

	@Override
	public Id getId() {
		return id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	@Override
	public Id getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(Id processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	@Override
	public Id getParentId() {
		return parentId;
	}

	public void setParentId(Id parentId) {
		this.parentId = parentId;
	}

	@Override
	public Id getPreviousActivityId() {
		return previousActivityId;
	}

	public void setPreviousActivityId(Id previousActivityId) {
		this.previousActivityId = previousActivityId;
	}

	@Override
	public Id getActivityId() {
		return activityId;
	}

	public void setActivityId(Id activityId) {
		this.activityId = activityId;
	}

	@Override
	public Id getResourceId() {
		return resourceId;
	}

	public void setResourceId(Id resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public WFActivityInstanceState getState() {
		return state;
	}

	public void setState(WFActivityInstanceState state) {
		this.state = state;
	}

	@Override
	public List<String> getAssignees() {
		// Returns the stored list itself, so changes the caller makes to it show up in this
		// instance.
		return assignees;
	}

	@Override
	public void setAssignees(List<String> assignees) {
		// Keeps the caller's list reference without copying it.
		this.assignees = assignees;
	}

	@Override
	public List<String> getSubscribers() {
		return subscribers;
	}

	@Override
	public void setSubscribers(List<String> subscribers) {
		this.subscribers = subscribers;
	}

	@Override
	public List<String> getOtherActors() {
		return otherActors;
	}

	@Override
	public void setOtherActors(List<String> otherActors) {
		this.otherActors = otherActors;
	}

	@Override
	public Date getDueDate() {
		return dueDate;
	}

	@Override
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	@Override
	public Boolean getCanReadResource() {
		return canReadResource;
	}

	public void setCanReadResource(Boolean canReadResource) {
		this.canReadResource = canReadResource;
	}

	@Override
	public Boolean getCanUpdateResource() {
		return canUpdateResource;
	}

	public void setCanUpdateResource(Boolean canUpdateResource) {
		this.canUpdateResource = canUpdateResource;
	}

	@Override
	public Boolean getCanProcessTransition() {
		return canProcessTransition;
	}

	public void setCanProcessTransition(Boolean canProcessTransition) {
		this.canProcessTransition = canProcessTransition;
	}

	@Override
	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	@Override
	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	@Override
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	@Override
	public String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}

	@Override
	public String getAction() {
		return action;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public boolean isActive() {
		// Only the open state counts as active. Any other state, or a null state, compares unequal
		// and returns false.
		return state == WFActivityInstanceState.open;
	}

	@Override
	public IWFProcessContext getProcessContext() {
		return processContext;
	}

	public void setProcessContext(IWFProcessContext processContext) {
		this.processContext = processContext;
	}

	public List<IWFProcess> getSubProcesses() {
		return subProcesses;
	}

	public void setSubProcesses(List<IWFProcess> subProcesses) {
		this.subProcesses = subProcesses;
	}

	public List<IWFActivityInstance> getSubActivities() {
		return subActivities;
	}

	public void setSubActivities(List<IWFActivityInstance> subActivities) {
		this.subActivities = subActivities;
	}
}
