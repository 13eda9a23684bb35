/*
 * Holds one running workflow process instance as a Jackson bean mapped through its fields. Ids use
 * the custom serializers, and interface-typed fields are read back as their Impl classes. No
 * setter here checks a read-only flag, and most lists and maps are stored and returned as given.
 * setActivityInstances copies the list and then takes the process version id from the first open
 * activity instance's process context, which getCurrentActivityInstance finds by scanning in
 * order. createProcessContext builds a new WFProcessImpl that carries a subset of the fields, with
 * fresh copies of the app properties, status labels and attributes.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.resource.IResource;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.workflow.IWFActivityInstance;
import com.ibm.openpages.api.workflow.IWFProcess;
import com.ibm.openpages.api.workflow.IWFProcessContext;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.IWFTransitionComment;
import com.ibm.openpages.api.workflow.WFActivityInstanceState;
import com.ibm.openpages.api.workflow.WFProcessCriticality;
import com.ibm.openpages.api.workflow.WFProcessState;
import com.ibm.openpages.api.workflow.WFProcessType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,
				getterVisibility=JsonAutoDetect.Visibility.NONE,
				setterVisibility=JsonAutoDetect.Visibility.NONE,				
				isGetterVisibility=JsonAutoDetect.Visibility.NONE)

public class WFProcessImpl extends WFObjectBaseImpl implements IWFProcess, Serializable
{
	/**
	 * Version tag for Java serialization of this Serializable class.
	 */
	@JsonIgnore
	private static final long serialVersionUID = 630790666267704189L;
	
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id id;
	
    /**
     * Set directly or overwritten by setActivityInstances from the open activity instance's
     * process context.
     */
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id processVersionId;
	
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id resourceId;
	
	private Date dueDate;
	
    /**
     * Read back from JSON as WFResourceContextImpl.
     */
    @JsonDeserialize(as=WFResourceContextImpl.class)
	private IResource resourceContext;
	
	private String statusMessage;
	
    /**
     * Package-private label list read back as LabelImpl; getStatusMessageLabel resolves from it
     * together with statusMessage.
     */
    @JsonDeserialize(contentAs=LabelImpl.class)
	List<ILabel> statusMessageLabels;
	
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id statusMessagesKeyId;
	
	private List<String> owners;
	
	private WFProcessState state;
	
	private WFProcessType type;
	
	private WFProcessCriticality criticality;
	
	/**
	 * Starts as an empty map; createProcessContext copies it into the new context.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();
	
	private Date modifiedDate;
	
	private String modifiedBy;
	
	private Date createdDate;
	
	private String createdBy;
	
    /**
     * Activity instances in the order given; getCurrentActivityInstance relies on that order.
     */
    @JsonDeserialize(contentAs=WFActivityInstanceImpl.class)
	private List<IWFActivityInstance> activities;
	
	private Id originatingProcessId;	
	
	/**
	 * This and the three fields below record the last transition; createProcessContext carries
	 * over only the comment.
	 */
	private IWFTransitionComment transitionComment;

	private IWFTransition transition;

	private Date transitionDate;

	private String transitionBy;

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getId()
	 */
	public @Override Id getId() {
		return this.id;
	}

	public void setId(Id id) {
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getState()
	 */
	public @Override WFProcessState getState() {
		return this.state;
	}

	/**
	 * The parameter is named status but sets the state field.
	 */
	public void setState(WFProcessState status) {
		this.state = status;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getType()
	 */
	public @Override WFProcessType getType() {
		return this.type;
	}

	public void setType(WFProcessType type) {
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getCriticality()
	 */
	public @Override WFProcessCriticality getCriticality() {
		return this.criticality;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setCriticality(com.ibm.openpages.api.workflow.WFProcessCriticality)
	 */
	public @Override void setCriticality(WFProcessCriticality criticality) {
		this.criticality = criticality;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getDueDate()
	 */
	public @Override Date getDueDate() {
		return dueDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setDueDate(java.util.Date)
	 */
	public @Override void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getStatusMessage()
	 */
	public @Override String getStatusMessage() {
		return statusMessage;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setStatusMessage(java.lang.String)
	 */
	public @Override void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getStatusMessageLabel()
	 */
	@JsonProperty("statusMessageLabel") 
	public @Override String getStatusMessageLabel() {
		// A null status message returns null without consulting the labels.
		if(statusMessage == null) {
			return null;
		}
		return getUsersLabel(statusMessageLabels, statusMessage);
	}

    /**
	 * Return the collection of labels
	 * 
	 * @return        a collection containing labels
	 */
	public @Override List<ILabel> getStatusMessageLabels() {
		// Returns the live list, unlike getActivityInstances, which wraps its list.
		return statusMessageLabels;
	}
	
	/**
	 * Set the list of ILabel objects
	 */
	public @Override void setStatusMessageLabels(List<ILabel> statusMessageLabels) {
		this.statusMessageLabels = statusMessageLabels;
	}
	
	public Id getStatusMessagesKeyId() {
		return statusMessagesKeyId;
	}

	public void setStatusMessagesKeyId(Id statusMessagesKeyId) {
		this.statusMessagesKeyId = statusMessagesKeyId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getOwners()
	 */
	public @Override List<String> getOwners() {
		return owners;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setOwners(java.util.List)
	 */
	public @Override void setOwners(List<String> owners) {
		this.owners = owners;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getAttributes()
	 */
	public @Override Map<String, Object> getAttributes() {
		// Returns the live map, so edits through it change this process.
		return attributes;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setAttributes(java.util.Map)
	 */
	public @Override void setAttributes(Map<String, Object> attributes) {
		this.attributes = attributes;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getAttribute(java.lang.String)
	 */
	@JsonIgnore
	public @Override Object getAttribute(String name) {
		// Reads the current map directly; after setAttributes(null) this dereferences null.
		return this.attributes.get(name);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#setAttribute(java.lang.String, java.lang.Object)
	 */
	@JsonIgnore
	public @Override void setAttribute(String name, Object value) {
		this.attributes.put(name, value);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getOriginatingProcessId()
	 */
	@JsonIgnore
	public @Override Id getOriginatingProcessId() {
		return this.originatingProcessId;
	}

	@JsonIgnore
    public void setOriginatingProcessId(Id originatingProcessId) {
		this.originatingProcessId = originatingProcessId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getModifiedDate()
	 */
	public @Override Date getModifiedDate() {
		return modifiedDate;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getModifiedBy()
	 */
	public @Override String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		this.modifiedBy = modifiedBy;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getCreatedDate()
	 */
	public @Override Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getCreatedBy()
	 */
	public @Override String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getCurrentActivityInstance()
	 */

	public @Override IWFActivityInstance getCurrentActivityInstance(){
	
		if(activities != null){
			
			for(IWFActivityInstance task : activities){
				
				// First instance in list order whose state is open; null when the list is null or
				// none is open.
				if(task.getState() == WFActivityInstanceState.open){
					return task;
				}
			}
		}
		
		return null;
		
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getActivityInstances()
	 */
	public @Override List<IWFActivityInstance> getActivityInstances(){
		// Unmodifiable view; a null list stays null.
		return activities != null ? Collections.unmodifiableList(activities) : null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getProcessVersionId()
	 */
	public @Override Id getProcessVersionId() {
		return processVersionId;
	}

	public void setProcessVersionId(Id processVersionId) {
		this.processVersionId = processVersionId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getResourceId()
	 */
	public @Override Id getResourceId() {
		return resourceId;
	}

	public void setResourceId(Id resourceId) {
		this.resourceId = resourceId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getResourceContext()
	 */
	public @Override IResource getResourceContext() {
		return resourceContext;
	}
	
	public void setResourceContext(IResource resourceContext){
		this.resourceContext = resourceContext;
	}

	public void setActivityInstances(List<IWFActivityInstance> activities){
		// Copies the list so later changes by the caller do not affect this process; null stays
		// null.
		this.activities = activities != null ? new ArrayList<IWFActivityInstance>(activities): null;
		IWFActivityInstance currentActivity = getCurrentActivityInstance();
		// For example, if the second of three instances is open, its process context's version id
		// replaces processVersionId; with none open, the previous value is kept.
		if(currentActivity != null){
			setProcessVersionId(currentActivity.getProcessContext().getProcessVersionId());
		}
	}

	
	public @Override IWFActivityInstance getActivityInstance(Id id){
		
		if(activities != null && id != null){
			
			for(IWFActivityInstance activity : activities){
				// Uses Id.equals, whereas WFProcessDefinitionImpl.getActivity(Id) compares the
				// string forms.
				if(activity.getId().equals(id)){
					return activity;
				}
			}
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcess#getLastTransitionComment()
	 */
	public @Override IWFTransitionComment getLastTransitionComment() {
		return this.transitionComment;
	}

	public void setLastTransitionComment(IWFTransitionComment transitionComment) {
		this.transitionComment = transitionComment;
	}

	public @Override IWFTransition getLastTransition(){
		return transition;
	}
	
	public void setLastTransition(IWFTransition transition){
		this.transition = transition;
	}
	
	
    public @Override Date getLastTransitionDate(){
    	return transitionDate;
    }
    
    public void setLastTransitionDate(Date date) {
    	transitionDate = date;
    }
    
	public @Override String getLastTransitionBy(){
		return this.transitionBy;
	}

	public void setLastTransitionBy(String transitionBy) {
		this.transitionBy = transitionBy;
	}
	
		
	public IWFProcessContext createProcessContext() {

		// The context is another WFProcessImpl, built from a fresh no-argument instance.
		WFProcessImpl processContext = new WFProcessImpl();
		
		// appProperties, labels and attributes get new containers, so changes to the context's
		// maps and lists do not reach this process.
		if (appProperties != null) {
			processContext.appProperties = new HashMap<String, Object>(appProperties);
		}
		
		processContext.id = id;
		processContext.processVersionId = processVersionId;
		processContext.resourceId = resourceId;
		processContext.dueDate = dueDate;			
		processContext.resourceContext = resourceContext;		
		processContext.statusMessage = statusMessage;
		if(statusMessageLabels != null) {
			processContext.statusMessageLabels = new ArrayList<ILabel>(this.statusMessageLabels);
		}
		// Owners and resourceContext are shared by reference, not copied.
		processContext.owners = owners;			
		processContext.state = state;
		processContext.type = type;				
		processContext.criticality = criticality;		
		// With null attributes, the context keeps its own initial empty map.
		if (attributes != null) {
			processContext.attributes = new HashMap<String, Object>(attributes);
		}
		processContext.modifiedDate = modifiedDate;
		processContext.modifiedBy = modifiedBy;
		processContext.createdDate = createdDate;
		processContext.createdBy = createdBy;
		// Only the transition comment is carried over; activity instances, statusMessagesKeyId,
		// originatingProcessId and the other last-transition fields stay unset in the context.
		processContext.transitionComment = transitionComment;
		
		return processContext;
		
	}
	
}
