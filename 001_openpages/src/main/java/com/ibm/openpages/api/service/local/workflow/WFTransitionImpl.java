/*
 * Holds one workflow transition's definition: its name and labels, target, actions, guard
 * condition, notification message keys, comment requirement and display-text override. Jackson
 * reads and writes it straight from the fields. Getters are ignored unless marked with
 * JsonProperty, and null fields are left out of the JSON. Every setter calls checkReadOnlyMode
 * before writing. setObjectInstanceReadOnly marks this instance, its actions and its condition
 * read-only, and clone() builds a new instance through the copy constructor. Boolean flags are
 * nullable wrappers so unset ones stay out of the JSON, and their getters report null as false.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.workflow.IWFAction;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFTransition;
import com.ibm.openpages.api.workflow.WFTransitionCommentRequirementType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Suppress JSON output if null;
@JsonInclude(JsonInclude.Include.NON_NULL)

// Don't bother with computed fields.
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)

public class WFTransitionImpl extends WFObjectBaseImpl implements IWFTransition, Serializable {

	@JsonIgnore
	private static final long serialVersionUID = -2797764747899765661L;

	private String name;

	/**
	 * ILabel is an interface, so Jackson is told to build LabelImpl elements. getNameLabel passes
	 * this list together with name to getUsersLabel.
	 */
	@JsonDeserialize(contentAs = LabelImpl.class)
	List<ILabel> nameLabels;

	/**
	 * Package-private and without accessors on the interface, yet still serialized because field
	 * visibility is ANY.
	 */
	String nameLabelKey;

	private String target;

	@JsonDeserialize(contentAs = WFActionImpl.class)
	private List<IWFAction> actions;

	/**
	 * Declared as the abstract class rather than the interface so Jackson has a concrete hierarchy
	 * to deserialize into. setCondition casts to it, so a condition of any other IWFConditionEval
	 * implementation throws ClassCastException there.
	 */
	private AbstractWFConditionEval condition;

	/**
	 * Null means never set. It is then dropped from JSON by NON_NULL, and isBackground reports it
	 * as false.
	 */
	private Boolean background;

	private Boolean isDefault;

	private Boolean notifyAssignees;

	private Boolean notifySubscribers;

	private String subjectKeyToNotifyAssignees;

	private String bodyKeyToNotifyAssignees;

	private String subjectKeyToNotifySubscribers;

	private String bodyKeyToNotifySubscribers;

	private String subjectKeyForActionCompleted;

	private String bodyKeyForActionCompleted;

	private String subjectKeyForWorkflowCompleted;

	private String bodyKeyForWorkflowCompleted;

	/**
	 * Null here is reported as WFTransitionCommentRequirementType.none by getCommentRequirement.
	 */
	private WFTransitionCommentRequirementType commentRequirement;

	private String commentPromptKey;

	private Boolean bulkEnabled;

	private Boolean textOverrideEnabled;

	private String textOverride;

	@JsonDeserialize(contentAs = LabelImpl.class)
	List<ILabel> textOverrideLabels;

	String textOverrideLabelKey;

	/**
	 * Starts as false rather than null, unlike the other flags. A new instance therefore always
	 * writes it to JSON, and isAutomatic() can unbox it directly.
	 */
	private Boolean isAutomatic = false;


	/**
	 * Leaves every field null except isAutomatic. Jackson uses this no-argument form when
	 * deserializing.
	 */
	public WFTransitionImpl() {
	}

	public WFTransitionImpl(String name) {
		this.name = name;		
	}
	
	public WFTransitionImpl(String name, String target) {
		this.name = name;
		this.target = target;		
	}
	
	/**
	 * Used by clone(). Scalar fields and strings are copied as values.
	 */
	protected WFTransitionImpl(WFTransitionImpl from) {
		super(from);
		this.name = from.name;
		// The name and text-override label lists are shared by reference with the source. The
		// actions and condition instead go through WFCacheableImpl's clone helpers.
		this.nameLabels = from.nameLabels;
		this.nameLabelKey = from.nameLabelKey;
		this.target = from.target;
		this.actions = WFCacheableImpl.cloneList(from.actions, WFActionImpl.class);
		this.condition = WFCacheableImpl.cloneWFObject(from.condition);
		this.background = from.background;
		this.isDefault = from.isDefault;
		this.notifyAssignees = from.notifyAssignees;
		this.notifySubscribers = from.notifySubscribers;
		this.subjectKeyToNotifyAssignees = from.subjectKeyToNotifyAssignees;
		this.bodyKeyToNotifyAssignees = from.bodyKeyToNotifyAssignees;
		this.subjectKeyToNotifySubscribers = from.subjectKeyToNotifySubscribers;
		this.bodyKeyToNotifySubscribers = from.bodyKeyToNotifySubscribers;
		this.subjectKeyForActionCompleted = from.subjectKeyForActionCompleted;
		this.bodyKeyForActionCompleted = from.bodyKeyForActionCompleted;
		this.subjectKeyForWorkflowCompleted = from.subjectKeyForWorkflowCompleted;
		this.bodyKeyForWorkflowCompleted = from.bodyKeyForWorkflowCompleted;
		this.commentRequirement = from.commentRequirement;
		this.commentPromptKey = from.commentPromptKey;
		this.bulkEnabled = from.bulkEnabled;
		this.textOverrideEnabled = from.textOverrideEnabled;
		this.textOverride = from.textOverride;
		this.textOverrideLabels = from.textOverrideLabels;
		this.textOverrideLabelKey = from.textOverrideLabelKey;
		this.isAutomatic = from.isAutomatic;
	}
		
	@Override
	public WFTransitionImpl clone() {
		return new WFTransitionImpl(this);
	}

	/**
	 * Calls the base class first, then the helpers for the action list (as WFActionImpl) and the
	 * condition, so the nested objects are marked along with this transition.
	 */
	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly() {
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(actions, WFActionImpl.class);
		WFCacheableImpl.setObjectInstanceReadOnly(condition);
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		checkReadOnlyMode();
		this.name = name;
	}

	@Override
	public List<ILabel> getNameLabels() {
		// Returns a read-only view of the stored list. Null stays null rather than becoming an
		// empty list.
		return nameLabels != null ? Collections.unmodifiableList(nameLabels) : null;
	}

	@Override
	@JsonProperty("nameLabel")
	public String getNameLabel() {
		// Serialized as "nameLabel" even though getter detection is off. The value is computed on
		// each call from nameLabels and name, so it is never stored.
		return getUsersLabel(nameLabels, name);
	}

	@Override
	public void setNameLabels(List<ILabel> nameLabels) {
		checkReadOnlyMode();
		if(nameLabels == null) {
			this.nameLabels = null;
		} else {
			// Copies the caller's list so later changes to it do not reach this transition.
			this.nameLabels = new ArrayList<ILabel>(nameLabels);
		}
	}


	@Override
	public String getTarget() {
		return target;
	}

	@Override
	public void setTarget(String target) {
		checkReadOnlyMode();
		this.target = target;
	}

	@Override
	public boolean isDefault() {
		// An unset (null) flag counts as false.
		if ( isDefault == null )
			return false;
		else
			return isDefault;
	}

	@Override
	public void setDefault(boolean isDefault) {
		checkReadOnlyMode();
		this.isDefault = isDefault;
	}

	@Override
	public List<IWFAction> getActions() {
		if (actions == null)
			return null;

		// When read-only, callers get an unmodifiable view. Otherwise they get the live list and
		// can change the transition's actions without going through a setter.
		return isObjectInstanceReadOnly() ? Collections.unmodifiableList(actions) : actions;
	}

	@Override
	public void setActions(List<IWFAction> actions) {
		checkReadOnlyMode();
		// Stores the caller's list itself, with no copy, unlike setNameLabels.
		this.actions = actions;
	}

	@JsonIgnore
	public void addAction(IWFAction action) {
		checkReadOnlyMode();
		// Creates the list on first use, so a transition built with no actions gets one only when
		// addAction is called.
		if( actions == null ) {
			actions = new ArrayList<>();
		}
		actions.add(action);
	}

	@Override
	public IWFConditionEval getCondition() {
		return condition;
	}

	@Override
	public void setCondition(IWFConditionEval condition) {
		checkReadOnlyMode();
		this.condition = (AbstractWFConditionEval) condition;
	}

	@Override
	public boolean isBackground() {
		if ( background == null )
			return false;
		else
			return background;
	}

	@Override
	public void setBackground(boolean background) {
		checkReadOnlyMode();
		this.background = background;
	}

	/**
	 * Runs the base-class clearing, then recurses into the condition and each action. With
	 * clearLabels true, both label lists are replaced by empty lists, not null, so they are still
	 * written to JSON as empty arrays.
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		if (clearLabels) {
			nameLabels = new ArrayList<ILabel>();
			textOverrideLabels = new ArrayList<ILabel>();
		}
		if (condition != null) {
			condition.clearAppProperties(clearLabels);
		}
		if (actions != null) {
			// Each action must be a WFActionImpl, otherwise the cast throws ClassCastException.
			for (IWFAction action : actions) {
				((WFActionImpl) action).clearAppProperties(clearLabels);
			}
		}
	}

	public String getNameLabelKey() {
		return nameLabelKey;
	}

	public void setNameLabelKey(String nameLabelKey) {
		checkReadOnlyMode();
		this.nameLabelKey = nameLabelKey;
	}

	@Override
	public boolean isNotifyAssignees() {
		if ( notifyAssignees == null )
			return false;
		else
			return notifyAssignees;
	}

	@Override
	public void setNotifyAssignees(boolean notifyAssignees) {
		checkReadOnlyMode();
		this.notifyAssignees = notifyAssignees;
	}

	@Override
	public boolean isNotifySubscribers() {
		if ( notifySubscribers == null )
			return false;
		else
			return notifySubscribers;
	}

	@Override
	public void setNotifySubscribers(boolean notifySubscribers) {
		checkReadOnlyMode();
		this.notifySubscribers = notifySubscribers;
	}

	@Override
	public String getSubjectKeyToNotifyAssignees() {
		return subjectKeyToNotifyAssignees;
	}

	@Override
	public void setSubjectKeyToNotifyAssignees(
			String assigneesNotifySubjectKey) {
		checkReadOnlyMode();
		this.subjectKeyToNotifyAssignees = assigneesNotifySubjectKey;
	}

	@Override
	public String getBodyKeyToNotifyAssignees() {
		return bodyKeyToNotifyAssignees;
	}

	@Override
	public void setBodyKeyToNotifyAssignees(String assigneesNotifyBodyKey) {
		checkReadOnlyMode();
		this.bodyKeyToNotifyAssignees = assigneesNotifyBodyKey;
	}

	@Override
	public String getSubjectKeyToNotifySubscribers() {
		return subjectKeyToNotifySubscribers;
	}

	@Override
	public void setSubjectKeyToNotifySubscribers(
			String subscribersNotifySubjectKey) {
		checkReadOnlyMode();
		this.subjectKeyToNotifySubscribers = subscribersNotifySubjectKey;
	}

	@Override
	public String getBodyKeyToNotifySubscribers() {
		return bodyKeyToNotifySubscribers;
	}

	@Override
	public void setBodyKeyToNotifySubscribers(String subscribersNotifyBodyKey) {
		checkReadOnlyMode();
		this.bodyKeyToNotifySubscribers = subscribersNotifyBodyKey;
	}

	@Override
	public String getSubjectKeyToNotifyActionCompleted() {
		return subjectKeyForActionCompleted;
	}

	@Override
	public void setSubjectKeyToNotifyActionCompleted(
			String actionCompletedNotifySubjectKey) {
		checkReadOnlyMode();
		this.subjectKeyForActionCompleted = actionCompletedNotifySubjectKey;
	}

	@Override
	public String getBodyKeyToNotifyActionCompleted() {
		return bodyKeyForActionCompleted;
	}

	@Override
	public void setBodyKeyToNotifyActionCompleted(
			String actionCompletedNotifyBodyKey) {
		checkReadOnlyMode();
		this.bodyKeyForActionCompleted = actionCompletedNotifyBodyKey;
	}

	@Override
	public String getSubjectKeyToNotifyWorkflowCompleted() {
		return subjectKeyForWorkflowCompleted;
	}

	@Override
	public void setSubjectKeyToNotifyWorkflowCompleted(
			String workflowCompletedNotifySubjectKey) {
		checkReadOnlyMode();
		this.subjectKeyForWorkflowCompleted = workflowCompletedNotifySubjectKey;
	}

	@Override
	public String getBodyKeyToNotifyWorkflowCompleted() {
		return bodyKeyForWorkflowCompleted;
	}

	@Override
	public void setBodyKeyToNotifyWorkflowCompleted(
			String workflowCompletedNotifyBodyKey) {
		checkReadOnlyMode();
		this.bodyKeyForWorkflowCompleted = workflowCompletedNotifyBodyKey;
	}
	
	@Override
	public WFTransitionCommentRequirementType getCommentRequirement() {
		// A null requirement is reported as none. The field itself stays null, so it is still
		// omitted from JSON.
		if (commentRequirement == null) {
			return WFTransitionCommentRequirementType.none;
		} else {
			return commentRequirement;
		}
	}

	@Override
	public void setCommentRequirement(
			WFTransitionCommentRequirementType commentRequirement) {
		checkReadOnlyMode();
		this.commentRequirement = commentRequirement;
	}

	@Override
	public String getCommentPromptKey() {
		return commentPromptKey;
	}

	@Override
	public void setCommentPromptKey(String commentPromptKey) {
		checkReadOnlyMode();
		this.commentPromptKey = commentPromptKey;
	}

	@Override
	public Boolean isBulkEnabled() {
		// Returns a Boolean that is never null. For example, an unset field gives Boolean.FALSE.
		return bulkEnabled == null ? false : bulkEnabled;
	}

	@Override
	public void setBulkEnabled(Boolean bulkEnabled) {
		checkReadOnlyMode();
		this.bulkEnabled = bulkEnabled;
	}

	@Override
	public Boolean isTextOverrideEnabled() {
		return textOverrideEnabled == null ? false : textOverrideEnabled;
	}

	@Override
	public void setTextOverrideEnabled(Boolean textOverrideEnabled) {
		checkReadOnlyMode();
		this.textOverrideEnabled = textOverrideEnabled;
	}

	@Override
	public String getTextOverride() {
		return textOverride;
	}

	@Override
	public void setTextOverride(String textOverride) {
		checkReadOnlyMode();
		this.textOverride = textOverride;
	}

	@Override
	@JsonProperty("textOverrideLabel")
	public String getTextOverrideLabel() {
		// With no textOverride, the result is null even if textOverrideLabels holds entries.
		if( textOverride == null ) {
			return null;
		} else {
			return getUsersLabel(textOverrideLabels, textOverride);
		}
	}

	public String getTextOverrideLabelKey() {
		return textOverrideLabelKey;
	}

	public void setTextOverrideLabelKey(String textOverrideLabelKey) {
		checkReadOnlyMode();
		this.textOverrideLabelKey = textOverrideLabelKey;
	}

	@Override
	public List<ILabel> getTextOverrideLabels() {
		// Same null and read-only-view behaviour as getNameLabels.
		return textOverrideLabels != null ? Collections.unmodifiableList(textOverrideLabels) : null;
	}

	@Override
	public void setTextOverrideLabels(List<ILabel> textOverrideLabels) {
		checkReadOnlyMode();
		if(textOverrideLabels == null) {
			this.textOverrideLabels = null;
		} else {
			// Copies the list, as setNameLabels does.
			this.textOverrideLabels = new ArrayList<ILabel>(textOverrideLabels);
		}
	}

	@Override
	public void setIsAutomatic(boolean isAutomatic) {
		checkReadOnlyMode();
		this.isAutomatic = isAutomatic;
	}
	@Override
	public boolean isAutomatic() {
		// Unboxes the field, which the constructors initialize to false.
		return isAutomatic;
	}
}
