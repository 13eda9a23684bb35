/*
 * Holds one rule definition: its identity, version numbers and states, the object type it applies
 * to, a condition, a list of actions, an enabled flag and audit data. Every setter calls
 * checkReadOnlyMode from the base class before it assigns. Jackson reads and writes the fields
 * directly, skips getters and setters, and leaves null values out of the output.
 * setObjectInstanceReadOnly marks this object and passes its condition and actions to the
 * WFCacheableImpl helpers. clone goes through the copy constructor to build a new instance.
 */
package com.ibm.openpages.api.service.local.rule;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.ITBRuleDefinition;
import com.ibm.openpages.api.rule.TBRuleDefinitionCategory;
import com.ibm.openpages.api.rule.TBRuleDefinitionState;
import com.ibm.openpages.api.rule.TBRuleDefinitionType;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.AbstractWFConditionEval;
import com.ibm.openpages.api.service.local.workflow.WFCacheableImpl;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;
import com.ibm.openpages.api.workflow.IWFConditionEval;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Internal version of the ITBRuleDefinition interface.
 */
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class TBRuleDefinitionImpl extends WFObjectBaseImpl implements ITBRuleDefinition, Serializable {

    @JsonIgnore
    private static final long serialVersionUID = -4797064747899764661L;
    /**
     * Read and written through IdSerializer and IdDeSerializer rather than as a plain bean;
     * versionId below uses the same pair.
     */
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id id;
    @JsonDeserialize(using = IdDeSerializer.class)
    @JsonSerialize(using = IdSerializer.class)
    private Id versionId;
    private String name;
    private String description;
    private TBRuleDefinitionType type;
    private TBRuleDefinitionCategory category;
    private String objectType;

    /**
     * Primitive, so it is 0 until set, both on a new instance and when JSON leaves it out;
     * latestVersionNumber behaves the same way.
     */
    private int versionNumber;
    private int latestVersionNumber;

    private TBRuleDefinitionState state;
    private TBRuleDefinitionState latestVersionState;

    /**
     * Stored as the concrete AbstractWFConditionEval, so setCondition's cast throws
     * ClassCastException for any IWFConditionEval that does not extend it.
     */
    private AbstractWFConditionEval condition;
    /**
     * contentAs makes Jackson build each JSON element as a TBRuleActionImpl, because the interface
     * type cannot be instantiated. The list can still become null through setActions(null) or a
     * JSON null.
     */
    @JsonDeserialize(contentAs = TBRuleActionImpl.class)
    private List<ITBRuleAction> actions = new ArrayList<>(1);
    /**
     * Starts as true, so definitions made by the factory, and JSON with no isEnabled field, come
     * out enabled.
     */
    private boolean isEnabled = true;
    private Date modifiedDate;
    private String modifiedBy;
    private Date createdDate;
    private String createdBy;

    /**
     * No-arg constructor for Jackson
     */
    public TBRuleDefinitionImpl() {
    }

    /**
     * Creates an updatable clone from a read-only instance.
     */
    protected TBRuleDefinitionImpl(TBRuleDefinitionImpl ruleDefinition) {
        // Condition and actions go through the WFCacheableImpl clone helpers. Every other field,
        // including the Id and Date objects, is assigned by reference, so the copy and the source
        // share those objects.
        super(ruleDefinition);
        this.id = ruleDefinition.id;
        this.versionId = ruleDefinition.versionId;
        this.state = ruleDefinition.state;
        this.latestVersionState = ruleDefinition.latestVersionState;
        this.name = ruleDefinition.name;
        this.type = ruleDefinition.type;
        this.category = ruleDefinition.category;
        this.objectType = ruleDefinition.objectType;
        this.versionNumber = ruleDefinition.versionNumber;
        this.latestVersionNumber = ruleDefinition.latestVersionNumber;
        this.actions = WFCacheableImpl.cloneList(ruleDefinition.actions, TBRuleActionImpl.class);
        this.condition = WFCacheableImpl.cloneWFObject(ruleDefinition.condition);
        this.isEnabled = ruleDefinition.isEnabled;
        this.modifiedDate = ruleDefinition.modifiedDate;
        this.modifiedBy = ruleDefinition.modifiedBy;
        this.createdDate = ruleDefinition.createdDate;
        this.createdBy = ruleDefinition.createdBy;
        this.description = ruleDefinition.description;
    }

    @Override
    public int getVersionNumber() {
        return this.versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        checkReadOnlyMode();
        this.versionNumber = versionNumber;
    }

    @Override
    public int getLatestVersionNumber() {
        return this.latestVersionNumber;
    }

    public void setLatestVersionNumber(int latestVersionNumber) {
        checkReadOnlyMode();
        this.latestVersionNumber = latestVersionNumber;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        checkReadOnlyMode();
        this.name = value;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    @Override
    public void setDescription(String value) {
        checkReadOnlyMode();
        this.description = value;
    }

    @Override
    public TBRuleDefinitionType getType() {
        return this.type;
    }

    @Override
    public void setType(TBRuleDefinitionType value) {
        checkReadOnlyMode();
        this.type = value;
    }

    @Override
    public TBRuleDefinitionCategory getCategory() {
        return this.category;
    }

    @Override
    public void setCategory(TBRuleDefinitionCategory value) {
        checkReadOnlyMode();
        this.category = value;
    }

    @Override
    public String getObjectType() {
        return this.objectType;
    }

    @Override
    public void setObjectType(String value) {
        checkReadOnlyMode();
        this.objectType = value;
    }

    @Override
    public List<ITBRuleAction> getActions() {
        // Collections.unmodifiableList throws on null, so a null list is returned as null rather
        // than wrapped.
        if (this.actions == null) {
            return null;
        }
        // A read-only instance hands out an unmodifiable view, so adding or removing actions
        // through it throws. An editable instance returns the live list, so changes made through
        // the result write straight into this definition.
        return isObjectInstanceReadOnly() ? Collections.unmodifiableList(this.actions) : this.actions;
    }

    @Override
    public void setActions(List<ITBRuleAction> actions) {
        // The caller's list is stored as is, without a copy, so later changes to that list show up
        // here; passing null makes getActions return null.
        checkReadOnlyMode();
        this.actions = actions;
    }

    @Override
    public IWFConditionEval getCondition() {
        return this.condition;
    }

    @Override
    public void setCondition(IWFConditionEval expression) {
        checkReadOnlyMode();
        this.condition = (AbstractWFConditionEval)expression;
    }

    @Override
    public boolean isEnabled() {
        return this.isEnabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        checkReadOnlyMode();
        this.isEnabled = isEnabled;
    }

    @Override
    public Date getModifiedDate() {
        return this.modifiedDate;
    }

    public void setModifiedDate(Date value) {
        checkReadOnlyMode();
        this.modifiedDate = value;
    }

    @Override
    public String getModifiedBy() {
        return this.modifiedBy;
    }

    public void setModifiedBy(String value) {
        checkReadOnlyMode();
        this.modifiedBy = value;
    }

    @Override
    public Date getCreatedDate() {
        return this.createdDate;
    }

    public void setCreatedDate(Date value) {
        checkReadOnlyMode();
        this.createdDate = value;
    }

    @Override
    public String getCreatedBy() {
        return this.createdBy;
    }

    public void setCreatedBy(String value) {
        checkReadOnlyMode();
        this.createdBy = value;
    }

    @Override
    public Id getVersionId() {
        return this.versionId;
    }

    public void setVersionId(Id value) {
        checkReadOnlyMode();
        this.versionId = value;
    }

    @Override
    public Id getId() {
        return this.id;
    }

    public void setId(Id value) {
        checkReadOnlyMode();
        this.id = value;
    }

    @Override
    public TBRuleDefinitionState getState() {
        return this.state;
    }

    @Override
    public void setState(TBRuleDefinitionState value) {
        checkReadOnlyMode();
        this.state = value;
    }

    @Override
    public TBRuleDefinitionState getLatestVersionState() {
        return this.latestVersionState;
    }

    @Override
    public void setLatestVersionState(TBRuleDefinitionState value) {
        checkReadOnlyMode();
        this.latestVersionState = value;
    }

    @Override
    public void addAction(ITBRuleAction action) {
        checkReadOnlyMode();
        // Creates a new list when setActions(null) or a JSON null left the field empty, so adding
        // an action works in either case.
        if (this.actions == null) {
            this.actions = new ArrayList<>();
        }
        this.actions.add(action);
    }

    @Override
    public void setObjectInstanceReadOnly() {
        // The base class marks this object first. The condition and each action are then handed to
        // WFCacheableImpl, so the objects nested in this definition are marked as well, not only
        // the definition.
        super.setObjectInstanceReadOnly();
        WFCacheableImpl.setObjectInstanceReadOnly(this.condition);
        WFCacheableImpl.setObjectInstanceReadOnly(this.actions, TBRuleActionImpl.class);
    }

    /**
     * Creates a clone of this object that is updatable.
     */
    @Override
    public TBRuleDefinitionImpl clone() {
        return new TBRuleDefinitionImpl(this);
    }

}
