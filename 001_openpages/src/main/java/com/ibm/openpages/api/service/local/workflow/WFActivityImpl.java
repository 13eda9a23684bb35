/*
 * Holds the definition of one workflow activity: its id, name and labels, type and access, pre and
 * post actions, outgoing transitions, view, guidance and field or section overrides, notification
 * settings and bulk-processing options. Jackson reads and writes it through its fields only, since
 * getters and setters are hidden, and null fields are left out of the JSON. The copy constructor,
 * reached through clone, gives the copy its own lists of actions, transitions and overrides but
 * shares the id, labels and simple values. setObjectInstanceReadOnly cascades down to every child
 * object, after which the list getters hand out unmodifiable views; most setters first call
 * checkReadOnlyMode from the base class.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.respview.IRespViewField;
import com.ibm.openpages.api.respview.IRespViewGuidance;
import com.ibm.openpages.api.respview.IRespViewSection;
import com.ibm.openpages.api.service.ejb.workflow.impl.WFUtil;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.service.local.respview.ClearNonPersistentFieldsVisitor;
import com.ibm.openpages.api.service.local.respview.ObjectInstanceReadOnlyVisitor;
import com.ibm.openpages.api.service.local.respview.RespViewClearFieldsOptions;
import com.ibm.openpages.api.service.local.respview.RespViewFieldImpl;
import com.ibm.openpages.api.service.local.respview.RespViewGuidanceImpl;
import com.ibm.openpages.api.service.local.respview.RespViewSectionImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFActivity;
import com.ibm.openpages.api.workflow.IWFActivityNotificationDefinition;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFAccessType;
import com.ibm.openpages.api.workflow.WFActivityType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

/**
 * Implementation of IWFActivity API.
 */
@JsonInclude(Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = Visibility.ANY, getterVisibility = Visibility.NONE, setterVisibility = Visibility.NONE, isGetterVisibility = Visibility.NONE)
public class WFActivityImpl extends WFObjectBaseImpl implements IWFActivity, Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -1797064727890764661L;

    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;
    private String name;
    /**
     * Per-locale labels for the name; getNameLabel passes them, together with name, to
     * getUsersLabel to choose the text shown.
     */
    @JsonDeserialize(contentAs = LabelImpl.class)
    List<ILabel> nameLabels;
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id nameLabelKeyId;
    private WFActivityType type;
    private WFAccessType accessType;
    private Boolean notifyOversight;
    /**
     * Pinning the concrete element type means deserialized lists hold WFActionImpl, which the copy
     * constructor and setObjectInstanceReadOnly rely on when they cast.
     */
    @JsonDeserialize(contentAs = WFActionImpl.class)
    private List<IWFAction> preActions;
    @JsonDeserialize(contentAs = WFActionImpl.class)
    private List<IWFAction> postActions;
    @JsonDeserialize(contentAs = WFTransitionImpl.class)
    private List<IWFTransition> transitions;
    private String viewName;
    @JsonDeserialize(as = RespViewGuidanceImpl.class)
    private IRespViewGuidance guidanceOverride;
    /**
     * Elements must be RespViewFieldImpl, because the copy constructor, setObjectInstanceReadOnly
     * and clearAppProperties cast each element; a list given to setObjectFieldOverrides holding
     * another implementation fails with ClassCastException there.
     */
    @JsonDeserialize(contentAs = RespViewFieldImpl.class)
    private List<IRespViewField> objectFieldOverrides;
    @JsonDeserialize(contentAs = RespViewSectionImpl.class)
    private List<IRespViewSection> sectionOverrides;
    @JsonDeserialize(as = WFActivityNotificationDefinitionImpl.class)
    private IWFActivityNotificationDefinition notification;
    /**
     * A Boolean, so unset stays null and is left out of the JSON; isBulkEnabled reads null as
     * false.
     */
    private Boolean bulkEnabled;
    private String bulkGridViewName;
    private String subjectKeyToNotifyWorkflowCompleted;
    private String bodyKeyToNotifyWorkflowCompleted;

    /**
     * No-argument constructor that lets Jackson create the instance before it fills the fields.
     */
    public WFActivityImpl() {

    }

    public WFActivityImpl(String name, WFActivityType type) {
	this.name = name;
	this.type = type;
    }

    /**
     * Copy constructor: id, labels, type and the string settings are shared by reference, while
     * actions, transitions, overrides and the notification are copied element by element.
     */
    protected WFActivityImpl(WFActivityImpl from) {
	super(from);
	id = from.id;
	name = from.name;
	nameLabels = from.nameLabels;
	nameLabelKeyId = from.nameLabelKeyId;
	type = from.type;
	accessType = from.accessType;
	preActions = WFCacheableImpl.cloneList(from.preActions, WFActionImpl.class);
	postActions = WFCacheableImpl.cloneList(from.postActions, WFActionImpl.class);
	transitions = WFCacheableImpl.cloneList(from.transitions, WFTransitionImpl.class);
	viewName = from.viewName;
	notifyOversight = from.notifyOversight;

	if (from.guidanceOverride != null)
	    guidanceOverride = new RespViewGuidanceImpl((RespViewGuidanceImpl) from.guidanceOverride);
	if (from.sectionOverrides != null) {
	    sectionOverrides = from.sectionOverrides;
	    // A fresh list is built so the copy never shares the source's list; each element is copied
	    // with the RespViewSectionImpl copy constructor.
	    sectionOverrides = new ArrayList<IRespViewSection>();
	    from.sectionOverrides.forEach(item -> {
		sectionOverrides.add(new RespViewSectionImpl((RespViewSectionImpl) item));
	    });
	}
	if (from.objectFieldOverrides != null) {
	    objectFieldOverrides = from.objectFieldOverrides;
	    objectFieldOverrides = new ArrayList<IRespViewField>();
	    from.objectFieldOverrides.forEach(item -> {
		objectFieldOverrides.add(new RespViewFieldImpl((RespViewFieldImpl) item));
	    });
	}
	if (from.notification != null)
	    notification = ((WFActivityNotificationDefinitionImpl) from.notification).clone();
	bulkEnabled = from.bulkEnabled;
	bulkGridViewName = from.bulkGridViewName;
	subjectKeyToNotifyWorkflowCompleted = from.subjectKeyToNotifyWorkflowCompleted;
	bodyKeyToNotifyWorkflowCompleted = from.bodyKeyToNotifyWorkflowCompleted;
    }

    @Override
    public WFActivityImpl clone() {
	return new WFActivityImpl(this);
    }

    @JsonIgnore
    @Override
    public void setObjectInstanceReadOnly() {
	super.setObjectInstanceReadOnly();
	WFCacheableImpl.setObjectInstanceReadOnly(preActions, WFActionImpl.class);
	WFCacheableImpl.setObjectInstanceReadOnly(postActions, WFActionImpl.class);
	WFCacheableImpl.setObjectInstanceReadOnly(transitions, WFTransitionImpl.class);

	ObjectInstanceReadOnlyVisitor visitor = new ObjectInstanceReadOnlyVisitor();
	if (guidanceOverride != null)
	    ((RespViewGuidanceImpl) guidanceOverride).accept(visitor);
	if (sectionOverrides != null) {
	    for (IRespViewSection sectionOverride : sectionOverrides) {
		((RespViewSectionImpl) sectionOverride).accept(visitor);
	    }
	}
	if (objectFieldOverrides != null) {
	    for (IRespViewField fieldOverride : objectFieldOverrides) {
		((RespViewFieldImpl) fieldOverride).accept(visitor);
	    }
	}
	if (notification != null)
	    ((WFActivityNotificationDefinitionImpl) notification).setObjectInstanceReadOnly();
    }

    /**
     * Because of NON_NULL, a list set to null is left out of the JSON, whereas an empty list would
     * be written as []; for example, preActions holding zero items becomes null and disappears
     * from the output. nameLabels is not touched here.
     */
    public void clearEmptyLists() {

	if (preActions != null && preActions.isEmpty())
	    preActions = null;
	if (postActions != null && postActions.isEmpty())
	    postActions = null;
	if (transitions != null && transitions.isEmpty())
	    transitions = null;
	if (objectFieldOverrides != null && objectFieldOverrides.isEmpty())
	    objectFieldOverrides = null;
	if (sectionOverrides != null && sectionOverrides.isEmpty())
	    sectionOverrides = null;
    }

    @Override
    public Id getId() {
	return id;
    }

    public void setId(Id id) {
	checkReadOnlyMode();
	this.id = id;
    }

    @Override
    public String getName() {
	return name;
    }

    public void setName(String name) {
	checkReadOnlyMode();
	this.name = name;
    }

    @Override
    public List<ILabel> getNameLabels() {
	// The unmodifiable view is returned whether or not the object is read-only; it still reflects
	// later changes made through the setters.
	return nameLabels != null ? Collections.unmodifiableList(nameLabels) : null;
    }

    @Override
    @JsonProperty("nameLabel")
    public String getNameLabel() {
	// Getters are hidden from Jackson, but this explicit annotation still writes the chosen label
	// under the key nameLabel.
	return getUsersLabel(nameLabels, name);
    }

    @Override
    public void setNameLabels(List<ILabel> nameLabels) {
	checkReadOnlyMode();
	// The input is copied, so later changes to the caller's list do not reach this object; a null
	// argument throws NullPointerException from the ArrayList constructor.
	this.nameLabels = new ArrayList<ILabel>(nameLabels);
    }

    public Id getNameLabelKeyId() {
	return nameLabelKeyId;
    }

    public void setNameLabelKeyId(Id nameLabelKeyId) {
	checkReadOnlyMode();
	this.nameLabelKeyId = nameLabelKeyId;
    }

    @Override
    public WFActivityType getType() {
	return type;
    }

    @Override
    public void setType(WFActivityType type) {
	checkReadOnlyMode();
	this.type = type;
    }

    @Override
    public WFAccessType getAccessType() {
	return accessType;
    }

    @Override
    public void setAccessType(WFAccessType accessType) {
	checkReadOnlyMode();
	this.accessType = accessType;
    }

    @Override
    public List<IWFAction> getPreActions() {
	if (preActions == null)
	    return null;
	// While the object is writable the live list is returned, so a caller can edit it in place;
	// once it is read-only, a wrapper blocks edits.
	return isObjectInstanceReadOnly() ? Collections.unmodifiableList(preActions) : preActions;
    }

    @Override
    public void setPreActions(List<IWFAction> preActions) {
	checkReadOnlyMode();
	// The caller's list is stored as given, without a copy, unlike setTransitions.
	this.preActions = preActions;
    }

    @Override
    public void addPreAction(IWFAction action) {
	checkReadOnlyMode();
	// The list is created on first add, so an activity that never gets an action keeps null and is
	// left out of the JSON.
	if (preActions == null)
	    preActions = new ArrayList<IWFAction>();
	preActions.add(action);
    }

    @Override
    public List<IWFAction> getPostActions() {
	if (postActions == null)
	    return null;
	return isObjectInstanceReadOnly() ? Collections.unmodifiableList(postActions) : postActions;
    }

    @Override
    public void setPostActions(List<IWFAction> postActions) {
	checkReadOnlyMode();
	this.postActions = postActions;
    }

    @Override
    public void addPostAction(IWFAction action) {
	checkReadOnlyMode();
	if (postActions == null)
	    postActions = new ArrayList<IWFAction>();
	postActions.add(action);
    }

    @Override
    public List<IWFTransition> getTransitions() {
	// Always unmodifiable, even while writable; use addTransition or setTransitions to change
	// transitions.
	return transitions != null ? Collections.unmodifiableList(transitions) : null;
    }

    @Override
    public IWFTransition getTransition(String transitionName) {
	try {
	    // The first transition whose name equals transitionName wins when names repeat;
	    // findFirst().get() throws when nothing matches, and the catch turns that into null.
	    return transitions != null ? transitions.stream().filter(t -> t.getName().equals(transitionName)).findFirst().get() : null;
	} catch (NoSuchElementException e) {
	    return null;
	}
    }

    @Override
    public void addTransition(IWFTransition transition) {
	checkReadOnlyMode();
	if (transitions == null) {
	    transitions = new ArrayList<IWFTransition>();
	}
	transitions.add(transition);
    }

    @Override
    public void setTransitions(List<IWFTransition> transitions) {
	checkReadOnlyMode();
	// The list is copied before it is stored; a null argument throws NullPointerException.
	this.transitions = new ArrayList<IWFTransition>(transitions);
    }

    @Override
    public String getViewName() {
	return viewName;
    }

    @Override
    public void setViewName(String viewName) {
	checkReadOnlyMode();
	this.viewName = viewName;
    }

    @Override
    public IRespViewGuidance getGuidanceOverride() {
	return guidanceOverride;
    }

    @Override
    public void setGuidanceOverride(IRespViewGuidance guidanceOverride) {
	checkReadOnlyMode();
	this.guidanceOverride = guidanceOverride;
    }

    @Override
    public List<IRespViewField> getObjectFieldOverrides() {
	if (objectFieldOverrides == null)
	    return null;
	return isObjectInstanceReadOnly() ? Collections.unmodifiableList(objectFieldOverrides) : objectFieldOverrides;
    }

    @Override
    public void setObjectFieldOverrides(List<IRespViewField> objectFieldOverrides) {
	checkReadOnlyMode();
	this.objectFieldOverrides = objectFieldOverrides;
    }

    @Override
    public List<IRespViewSection> getSectionOverrides() {
	if (sectionOverrides == null)
	    return null;
	return isObjectInstanceReadOnly() ? Collections.unmodifiableList(sectionOverrides) : sectionOverrides;
    }

    @Override
    public void setSectionOverrides(List<IRespViewSection> sectionOverrides) {
	checkReadOnlyMode();
	this.sectionOverrides = sectionOverrides;
    }

    @Override
    public void clearAppProperties(boolean clearLabels) {
	checkReadOnlyMode();
	super.clearAppProperties(clearLabels);
	// Labels are reset to an empty list rather than null, so a cleared activity still writes
	// nameLabels as [].
	if (clearLabels) {
	    nameLabels = new ArrayList<ILabel>();
	    nameLabelKeyId = null;
	}
	WFUtil.clearAppPropertiesList(preActions, clearLabels);
	WFUtil.clearAppPropertiesList(postActions, clearLabels);
	WFUtil.clearAppPropertiesList(transitions, clearLabels);

	// A visitor with default clear options walks the guidance, section and field overrides in that
	// order.
	ClearNonPersistentFieldsVisitor visitor = new ClearNonPersistentFieldsVisitor(new RespViewClearFieldsOptions());
	if (guidanceOverride != null)
	    ((RespViewGuidanceImpl) guidanceOverride).accept(visitor);
	if (sectionOverrides != null) {
	    for (IRespViewSection sectionOverride : sectionOverrides) {
		((RespViewSectionImpl) sectionOverride).accept(visitor);
	    }
	}
	if (objectFieldOverrides != null) {
	    for (IRespViewField fieldOverride : objectFieldOverrides) {
		((RespViewFieldImpl) fieldOverride).accept(visitor);
	    }
	}
    }

    @Deprecated
    @Override
    public Boolean getNotifyOversight() {
	return notifyOversight;
    }

    @Deprecated
    @Override
    public void setNotifyOversight(Boolean notifyOversight) {
	checkReadOnlyMode();
	this.notifyOversight = notifyOversight;
    }

    @Override
    public void setNotification(IWFActivityNotificationDefinition notification) {
	this.notification = notification;
    }

    @Override
    public IWFActivityNotificationDefinition getNotification() {
	return notification;
    }

    @Override
    public Boolean isBulkEnabled() {
	// A null flag counts as not bulk-enabled.
	return bulkEnabled == null ? false : bulkEnabled.booleanValue();
    }

    @Override
    public void setBulkEnabled(Boolean bulkEnabled) {
	checkReadOnlyMode();
	this.bulkEnabled = bulkEnabled;
    }

    @Override
    public String getBulkGridViewName() {
	return bulkGridViewName;
    }

    @Override
    public void setBulkGridViewName(String gridViewName) {
	this.checkReadOnlyMode();
	bulkGridViewName = gridViewName;
    }

    @Override
    public List<IWFTransition> getBulkTransitions() {
	// Returns a new list on every call and never null; for example, with bulk enabled and
	// transitions Approve (bulk) and Reject (not bulk), the result is [Approve].
	if (isBulkEnabled() && (transitions != null && !transitions.isEmpty())) {
	    return transitions.stream().filter(e -> e.isBulkEnabled()).collect(Collectors.toList());
	} else {
	    return new ArrayList<IWFTransition>();
	}
    }

    @Override
    public void setBulkTransitions(List<String> transitionNames) {
	checkReadOnlyMode();
	// Does nothing unless the activity is already bulk-enabled and has transitions, so call
	// setBulkEnabled(true) first. Each transition is switched on exactly when its name is in
	// transitionNames: with names [Approve], Approve becomes true and Reject false.
	if (isBulkEnabled() && (transitions != null && !transitions.isEmpty())) {
	    for (IWFTransition transition : transitions) {
		if (transitionNames.contains(transition.getName()))
		    transition.setBulkEnabled(true);
		else
		    transition.setBulkEnabled(false);
	    }
	}
    }

    @Override
    public String getSubjectKeyToNotifyWorkflowCompleted() {
	return subjectKeyToNotifyWorkflowCompleted;
    }

    @Override
    public void setSubjectKeyToNotifyWorkflowCompleted(String workflowCompletedNotifySubjectKey) {
	this.checkReadOnlyMode();
	this.subjectKeyToNotifyWorkflowCompleted = workflowCompletedNotifySubjectKey;

    }

    @Override
    public String getBodyKeyToNotifyWorkflowCompleted() {
	return bodyKeyToNotifyWorkflowCompleted;
    }

    @Override
    public void setBodyKeyToNotifyWorkflowCompleted(String workflowCompletedNotifyBodyKey) {
	this.checkReadOnlyMode();
	this.bodyKeyToNotifyWorkflowCompleted = workflowCompletedNotifyBodyKey;
    }

    @Override
    public boolean hasAutomaticTransitions() {
	if (transitions != null && !transitions.isEmpty()) {
	    // True as soon as any one transition is automatic; false when there are none.
	    return transitions.stream().anyMatch(e -> e.isAutomatic());
	} else {
	    return false;
	}
    }
}
