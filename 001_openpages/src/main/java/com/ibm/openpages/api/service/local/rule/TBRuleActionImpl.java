/*
 * Serializable, JSON-mapped holder for one rule action. It holds the action's own id, the rule,
 * rule version and workflow process definition it belongs to, its action type and a free-form
 * property map. Every setter passes through the inherited read-only check before assigning, and
 * getProperties hands out an unmodifiable view while the instance is read-only. Copies share the
 * Id objects but get their own property map.
 */
package com.ibm.openpages.api.service.local.rule;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.Id;
import com.ibm.openpages.api.rule.ITBRuleAction;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.service.local.metadata.IdDeSerializer;
import com.ibm.openpages.api.service.local.metadata.IdSerializer;
import com.ibm.openpages.api.service.local.workflow.WFObjectBaseImpl;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Jackson reads and writes the fields directly and ignores getters and setters, and it leaves null
 * fields out of the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "type", visible = true, defaultImpl = TBRuleActionImpl.class)
@JsonSubTypes({
		// On read, the "type" property picks the class: setFields and variable become
		// TBCalcActionImpl, while runAutomatedWorkflow and a missing type stay TBRuleActionImpl.
		// Because the property is visible, its value is also bound into the type field.
		@JsonSubTypes.Type(value = TBRuleActionImpl.class, name = "runAutomatedWorkflow"),
		@JsonSubTypes.Type(value = TBCalcActionImpl.class, name = "setFields"),
		@JsonSubTypes.Type(value = TBCalcActionImpl.class, name = "variable") })
public class TBRuleActionImpl extends WFObjectBaseImpl implements ITBRuleAction, Serializable {
	@JsonIgnore
	private static final long serialVersionUID = -4797064747899764661L;

	// Ids go through IdSerializer and IdDeSerializer in JSON, and the other three Id fields use
	// the same pair.
	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id id;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id ruleId;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id ruleVersionId;

	@JsonDeserialize(using = IdDeSerializer.class)
	@JsonSerialize(using = IdSerializer.class)
	private Id wfProcessDefinitionId;

	private TBRuleActionType type;

	// Created lazily and may stay null; getProperties then returns null rather than an empty map.
	private Map<String, Object> properties;

	/**
	 * default constructor.
	 */
	public TBRuleActionImpl() {
	}

	/**
	 * Copy constructor.
	 *
	 * @param action the action to copy
	 */
	public TBRuleActionImpl(TBRuleActionImpl action) {
		// The base class copies its own state first. The Id and type fields below are assigned by
		// reference, so both objects share the same Id instances.
		super(action);
		this.id = action.id;
		this.ruleId = action.ruleId;
		this.ruleVersionId = action.ruleVersionId;
		this.wfProcessDefinitionId = action.wfProcessDefinitionId;
		this.type = action.type;
		// The copy gets its own map, so a change made through one does not show in the other.
		this.properties = action.properties == null ? null : new HashMap<String, Object>(action.properties);
	}

	@Override
	public Id getId() {
		return id;
	}

	@Override
	public void setId(Id id) {
		checkReadOnlyMode();
		this.id = id;
	}

	@Override
	public Id getRuleId() {
		return ruleId;
	}

	@Override
	public void setRuleId(Id ruleId) {
		checkReadOnlyMode();
		this.ruleId = ruleId;
	}

	@Override
	public Id getRuleVersionId() {
		return ruleVersionId;
	}

	@Override
	public void setRuleVersionId(Id ruleVersionId) {
		checkReadOnlyMode();
		this.ruleVersionId = ruleVersionId;
	}

	@Override
	public Id getWFProcessDefinitionId() {
		return wfProcessDefinitionId;
	}

	@Override
	public void setWFProcessDefinitionId(Id wfProcDefId) {
		checkReadOnlyMode();
		this.wfProcessDefinitionId = wfProcDefId;
	}

	@Override
	public TBRuleActionType getType() {
		return type;
	}

	@Override
	public void setType(TBRuleActionType type) {
		checkReadOnlyMode();
		this.type = type;
	}

	@Override
	public Map<String, Object> getProperties() {
		if (properties==null) return null;
		// The read-only view wraps the live map, so it shows the current entries, and the values
		// themselves are not copied.
		return isObjectInstanceReadOnly() ? Collections.unmodifiableMap(properties) : properties;
	}

	@Override
	public void setProperties(Map<String, Object> properties) {
		checkReadOnlyMode();
		// Keeps the caller's map itself, so later changes the caller makes to that map show in
		// this action.
		this.properties = properties;
	}

	@Override
	public void addProperty(String name, Object value) {
		checkReadOnlyMode();
		if (this.properties==null) {
			// Created on the first add with initial capacity 2. The read-only check runs before
			// this, so a read-only instance never gets a new map here.
			properties = new HashMap<String,Object>(2);
		}
		properties.put(name, value);
	}

	/**
	 * Returns the copy of this object
	 */
	@Override
	public TBRuleActionImpl clone() {
		// Built with the copy constructor rather than super.clone(), so it shares the Id objects
		// but has its own properties map.
		return new TBRuleActionImpl(this);
	}

}
