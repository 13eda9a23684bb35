/*
 * Holds a workflow process definition as a Jackson bean. Fields are written to JSON directly,
 * since getters and setters are hidden from Jackson. Ids go through IdSerializer/IdDeSerializer,
 * and interface-typed members are read back as their Impl classes. Every setter except
 * setSchedJobDetail calls checkReadOnlyMode before writing. setObjectInstanceReadOnly extends the
 * read-only flag to the condition and activities, after which getAttributes and getActivities hand
 * out unmodifiable views. clone goes through the copy constructor. Activity lookups scan the
 * activities list in order, and the Id lookup falls back to WFProcessDefinitionCache.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.scheduler.ISchedJobDetail;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.service.local.scheduler.SchedJobDetailImpl;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFProcessDefinition;
import com.ibm.openpages.api.workflow.WFActivityType;
import com.ibm.openpages.api.workflow.WFProcessDefinitionState;
import com.ibm.openpages.api.workflow.WFProcessDefinitionType;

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

public class WFProcessDefinitionImpl extends WFObjectBaseImpl implements IWFProcessDefinition, Serializable
{
	/**
	 * Version tag for Java serialization of this Serializable class.
	 */
	@JsonIgnore
	private static final long serialVersionUID = -4797064747899764661L;
	
	//properties of IWFProcessDefinition
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id id;

    /**
     * Id of this particular version, kept apart from id and returned by getVersionId; it uses the
     * same Id serializers as id.
     */
    @JsonDeserialize(using=IdDeSerializer.class)
    @JsonSerialize(using=IdSerializer.class)
	private Id versionId;
	
	private String name;
	
    /**
     * Package-private and read back as LabelImpl entries; getNameLabel resolves the user's label
     * from this list together with name.
     */
    @JsonDeserialize(contentAs=LabelImpl.class)
	List<ILabel> nameLabels;
	
	private WFProcessDefinitionType type;
	
	/**
	 * Read and written as SchedJobDetailImpl; unlike the other fields its setter does not check
	 * read-only mode.
	 */
	@JsonDeserialize(as=SchedJobDetailImpl.class)
	@JsonSerialize(as=SchedJobDetailImpl.class)
	private ISchedJobDetail schedJobDetail;

	private String objectType;
	
	private int versionNumber;
	
	/**
	 * Stored independently of versionNumber; nothing in this class keeps the two in step.
	 */
	private int latestVersionNumber;

	private WFProcessDefinitionState state;
		
	private WFProcessDefinitionState latestVersionState;
	
	/**
	 * Starts as an empty map so getAttribute and setAttribute work on a new object; setAttributes
	 * may replace it with any map, including null, after which those two calls dereference null.
	 */
	private Map<String, Object> attributes = new HashMap<String, Object>();

	/**
	 * Kept as AbstractWFConditionEval so it can be cloned and made read-only through
	 * WFCacheableImpl; setCondition casts to this type.
	 */
	private AbstractWFConditionEval condition;
	
	/**
	 * Untyped layout data; the copy constructor duplicates it by a JSON round trip rather than
	 * sharing it.
	 */
	private Object diagramLayout;
	
	private boolean executeAsSystem = false;
	
	private boolean isAutomated = false;
	
	/**
	 * Enabled by default, while executeAsSystem and isAutomated default to false.
	 */
	private boolean isEnabled = true;
	
	private Date modifiedDate;
	
	private String modifiedBy;
	
	private Date createdDate;
	
	private String createdBy;
	
    /**
     * Null until setActivities or addActivity runs; entries are read back from JSON as
     * WFActivityImpl.
     */
    @JsonDeserialize(contentAs=WFActivityImpl.class)
	private List<IWFActivity> activities;
	
	/**
	 * No-argument constructor used when Jackson builds the object from JSON.
	 */
	public WFProcessDefinitionImpl() {
		
	}
	
	/**
	 * It is required copy constructor to clone objects
	 * 
	 * @param from
	 */
	protected WFProcessDefinitionImpl(WFProcessDefinitionImpl from) {
		// Base-class state is copied first, then this class's own fields.
		super(from);
		// Ids, nameLabels, schedJobDetail and the enum and date fields are copied by reference, so
		// the copy and the source share the same nameLabels list.
		this.id = from.id;
		this.versionId = from.versionId;
		this.name = from.name;
		this.nameLabels = from.nameLabels;
		this.type = from.type;
		this.schedJobDetail = from.schedJobDetail;
		this.objectType = from.objectType;
		this.versionNumber = from.versionNumber;
		this.latestVersionNumber = from.latestVersionNumber;
		this.state = from.state;
		this.latestVersionState = from.latestVersionState;
		// Attributes, condition and activities go through WFCacheableImpl helpers so the copy gets
		// its own instances.
		this.attributes = WFCacheableImpl.cloneMap(from.attributes);
		this.condition = WFCacheableImpl.cloneWFObject(from.condition);
		try {
			// Writes the layout to JSON and parses it back to get an independent structure; any
			// exception is swallowed and leaves the copy's diagramLayout null.
			this.diagramLayout = WFUtil.parseWFDiagramLayout(WFUtil.writeAsJSON(from.diagramLayout));
		} catch(Exception exp) {
			// ignore
		}
		this.isAutomated = from.isAutomated;
		this.isEnabled = from.isEnabled;
		this.modifiedDate = from.modifiedDate;
		this.modifiedBy = from.modifiedBy;
		this.createdDate = from.createdDate;
		this.createdBy = from.createdBy;
		// Activities are cloned as WFActivityImpl, the same type Jackson reads them as.
		this.activities = WFCacheableImpl.cloneList(from.activities, WFActivityImpl.class);
		this.executeAsSystem = from.executeAsSystem;
	}
	
	/**
	 * Clone the object
	 * 
	 * @return        the object clone
	 */
	public @Override WFProcessDefinitionImpl clone(){
		// Copy built by the copy constructor.
		return new WFProcessDefinitionImpl(this);
	}
	
	/**
	 * Set the wf object as read only
	 */
	@JsonIgnore
	public @Override void setObjectInstanceReadOnly() {
		// Base flag first, then condition and each activity, so nested objects reached through the
		// getters also refuse changes.
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(condition);
		WFCacheableImpl.setObjectInstanceReadOnly(activities, WFActivityImpl.class);
	}
			
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getVersionNumber()
	 */
	public @Override int getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(int versionNumber) {
		// Each setter calls checkReadOnlyMode before writing, so the flag set by
		// setObjectInstanceReadOnly governs all of them.
		checkReadOnlyMode();
		this.versionNumber = versionNumber;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getLatestVersionNumber()
	 */
	public @Override int getLatestVersionNumber() {
		return latestVersionNumber;
	}

	public void setLatestVersionNumber(int latestVersionNumber) {
		checkReadOnlyMode();
		this.latestVersionNumber = latestVersionNumber;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getName()
	 */
	public @Override String getName() {
		return name;
	}

	public void setName(String name) {
		checkReadOnlyMode();
		this.name = name;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getNameLabel()
	 */
	@JsonProperty("nameLabel") 
	public @Override String getNameLabel() {
		// Resolves the user's label from nameLabels, also passing name to getUsersLabel.
		return getUsersLabel(nameLabels, name);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getNameLabels()
	 */
	public @Override List<ILabel> getNameLabels() {
		// Always an unmodifiable view, whether or not the object is read-only; a null list stays
		// null.
		return nameLabels != null ? Collections.unmodifiableList(nameLabels): null;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#setNameLabels(java.util.List)
	 */
	public @Override void setNameLabels(List<ILabel> nameLabels) {
		checkReadOnlyMode();
		// Copies the given list, so later changes by the caller do not leak in; a null argument
		// throws NullPointerException from the ArrayList constructor.
		this.nameLabels = new ArrayList<ILabel>(nameLabels);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getSchedJobDetail()
	 */
	public @Override ISchedJobDetail getSchedJobDetail() {
		return this.schedJobDetail;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#setSchedJobDetail(com.ibm.openpages.api.scheduler.ISchedJobDetail)
	 */
	public @Override void setSchedJobDetail(ISchedJobDetail schedJobDetail) {
		// No checkReadOnlyMode here, so the job detail can change even on a read-only instance.
		this.schedJobDetail = schedJobDetail;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getType()
	 */
	public @Override WFProcessDefinitionType getType() {
		return type;
	}

	public @Override void setType(WFProcessDefinitionType type) {
		checkReadOnlyMode();
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getState()
	 */
	public @Override WFProcessDefinitionState getState() {
		return state;
	}

	public void setState(WFProcessDefinitionState state) {
		checkReadOnlyMode();
		this.state = state;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getLatestVersionState()
	 */
	public @Override WFProcessDefinitionState getLatestVersionState() {
		return latestVersionState;
	}

	public void setLatestVersionState(WFProcessDefinitionState latestVersionState) {
		checkReadOnlyMode();
		this.latestVersionState = latestVersionState;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getObjectType()
	 */
	public @Override String getObjectType() {
		return objectType;
	}

	public void setObjectType(String objectType) {
		checkReadOnlyMode();
		this.objectType = objectType;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getAttributes()
	 */
	public @Override Map<String, Object> getAttributes() {
		if(attributes == null) return null;
		// Read-only instances get an unmodifiable view; otherwise the live map is returned and
		// edits through it change this object.
		return isObjectInstanceReadOnly() ? Collections.unmodifiableMap(attributes) : attributes;
	}

	public @Override void setAttributes(Map<String, Object> attributes) {
		checkReadOnlyMode();
		
		// Stored as given, not copied, so the caller still shares the map.
		this.attributes = attributes;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getAttribute(java.lang.String)
	 */
	@JsonIgnore
	public @Override Object getAttribute(String name) {
		// Rejects a null name through Check.checkNotNull before the lookup.
		Check.checkNotNull(name, "Attribute name cannot be null.");
	
		// Returns null both for a missing key and for a key mapped to null.
		return attributes.get(name);
	}


	@JsonIgnore
	public @Override void setAttribute(String name, Object value) {
		// The read-only check runs before the name check, so a read-only instance fails on the
		// mode even when name is null.
		checkReadOnlyMode();
		Check.checkNotNull(name, "Attribute name cannot be null.");

		attributes.put(name, value);
	
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#setCondition(com.ibm.openpages.api.workflow.IWFConditionEval)
	 */
	public @Override void setCondition(IWFConditionEval condition) {
		checkReadOnlyMode();
		// Any IWFConditionEval that is not an AbstractWFConditionEval fails this cast with
		// ClassCastException; null passes through.
		this.condition = (AbstractWFConditionEval) condition;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getCondition()
	 */
	public @Override IWFConditionEval getCondition() {
		return condition;
	}
	
	public Object getDiagramLayout() {
		return diagramLayout;
	}

	public void setDiagramLayout(Object diagramLayout) {
		checkReadOnlyMode();
		// Stored as given; only the copy constructor duplicates it.
		this.diagramLayout = diagramLayout;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#isAutomated()
	 */
	public @Override boolean isAutomated() {
		return this.isAutomated;
	}

	public @Override void setAutomated(boolean isAutomated) {
		checkReadOnlyMode();
		
		this.isAutomated = isAutomated;
	}
	
	public @Override boolean isEnabled() {
		return this.isEnabled;
	}

	public @Override void setEnabled(boolean isEnabled) {
		checkReadOnlyMode();
		
		this.isEnabled = isEnabled;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getModifiedDate()
	 */
	public @Override Date getModifiedDate() {
		return modifiedDate;
	}
	
	public void setModifiedDate(Date modifiedDate) {
		checkReadOnlyMode();
		
		this.modifiedDate = modifiedDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getModifiedBy()
	 */
	public @Override String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedBy) {
		checkReadOnlyMode();
		this.modifiedBy = modifiedBy;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getCreatedDate()
	 */
	public @Override Date getCreatedDate() {
		return createdDate;
	}
	
	public void setCreatedDate(Date createdDate) {
		checkReadOnlyMode();
		this.createdDate = createdDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getCreatedBy()
	 */
	public @Override String getCreatedBy() {
		return createdBy;
	}

	public void setCreatedBy(String createdBy) {
		checkReadOnlyMode();
		this.createdBy = createdBy;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getActivities()
	 */
	public @Override List<IWFActivity> getActivities() {
		if(activities == null) return null;
		// Same rule as getAttributes: unmodifiable view when read-only, live list otherwise.
		return isObjectInstanceReadOnly() ? Collections.unmodifiableList(activities) : activities;
	}

	public @Override boolean isExecuteAsSystem() {
		return executeAsSystem;
	}


	public @Override void setExecuteAsSystem(boolean executeAsSystem) {
		checkReadOnlyMode();
		this.executeAsSystem = executeAsSystem;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getActivity(java.lang.String)
	 */
	@JsonIgnore
	public @Override IWFActivity getActivity(String name) {
		Check.checkNotNull(name, "Activity name cannot be null.");

		if (activities != null && name != null) {
			for (IWFActivity activity : activities) {
				// Exact, case-sensitive match; with duplicate names the first activity in list
				// order is returned.
				if (activity.getName().equals(name)) {
					return activity;
				}
			}
		}
		
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getActivity(com.ibm.openpages.api.metadata.Id)
	 */
	@JsonIgnore
	public @Override IWFActivity getActivity(Id id) {
		Check.checkNotNull(id, "Activity ID cannot be null.");

		if (activities != null && id != null) {
			for (IWFActivity activity : activities) {
				// Compares the string forms of the Ids, so two distinct Id objects with the same
				// text match.
				if (activity.getId().toString().equals(id.toString())) {
					return activity;
				}
			}
		}
		try{
			// When the local list has no match, asks the cache using the activity Id and this
			// definition's id; any exception from the cache becomes null.
			return WFProcessDefinitionCache.getCache().getActivity(id, this.id);
		}catch(Exception e){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getStartActivity()
	 */
	@JsonIgnore
	public @Override IWFActivity getStartActivity() {
		if (activities != null) {
			for (IWFActivity activity : activities) {
				// First activity of type start in list order; null when the list is null or holds
				// no start activity.
				if (activity.getType() == WFActivityType.start) {
					return activity;
				}
			}
		}
		
		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#addActivity(com.ibm.openpages.api.workflow.IWFActivity)
	 */
	@JsonIgnore
	public @Override void addActivity(IWFActivity activity) {
		checkReadOnlyMode();
		
		// The list is created lazily, so adding to a definition with no activities works.
		if (activities == null) {
			activities = new ArrayList<IWFActivity>();
		}
		
		// No duplicate-name check, so a second activity with an existing name is only reachable
		// through getActivity(Id).
		activities.add( activity);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#removeActivity(java.lang.String)
	 */
	@JsonIgnore
	public @Override void removeActivity(String name) {
		checkReadOnlyMode();
		Check.checkNotNull(name, "Activity name cannot be null.");
		
		if (activities != null) {
			// Removes every activity with this name, not just the first.
			activities.removeIf(e -> e.getName().equals(name));
			// Transitions that targeted the removed activity get a null target
			activities.stream().forEach(activity -> {
				// Runs after removal, so only the remaining activities' transitions are scanned;
				// for example, removing "Review" nulls the target of any remaining transition
				// whose target is "Review".
				if(activity.getTransitions() != null) {
					activity.getTransitions().stream()
						.filter(tran -> name.equals(tran.getTarget()))
						.forEach(tran -> {tran.setTarget(null);});
			    }
			});
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getVersionId()
	 */
	public @Override Id getVersionId() {
		return versionId;
	}

	public void setVersionId(Id versionId) {
		checkReadOnlyMode();
		
		this.versionId = versionId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#getId()
	 */
	public @Override Id getId() {
		return id;
	}

	public void setId(Id id) {
		checkReadOnlyMode();
		
		this.id = id;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFProcessDefinition#setActivities(java.util.List)
	 */
	public @Override void setActivities(List<IWFActivity> activities) {
		checkReadOnlyMode();
		
		// Copies the list; a null argument throws NullPointerException from the ArrayList
		// constructor.
		this.activities = new ArrayList<IWFActivity>(activities);
	}

	
	public @Override void clearAppProperties(boolean clearLabels) {
		checkReadOnlyMode();
		// Base-class properties are cleared first; this method itself passes the clearLabels flag
		// on only to the condition.
		super.clearAppProperties(clearLabels);
		if(this.condition != null) {
			condition.clearAppProperties(clearLabels);
		}
	}

}
