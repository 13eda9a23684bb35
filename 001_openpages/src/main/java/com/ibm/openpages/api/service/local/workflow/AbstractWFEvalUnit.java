/*
 * Base type for every workflow evaluation unit, tying the JSON form to concrete subclasses. On
 * deserialization Jackson reads the "evalType" property and builds the subclass registered under
 * that name. When the property is absent it falls back to WFStringEvalImpl. Fields are
 * (de)serialized directly, since getter and setter detection is switched off, and null fields are
 * left out of the output. Copying runs through the protected copy constructor chain, and each
 * subclass must supply clone() returning its own type.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.ibm.openpages.api.workflow.IWFEvalUnit;

import java.io.Serializable;

/**
 * 
 * Abstract base class for all workflow evaluation units
 *
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.PROPERTY, property = "evalType", defaultImpl = WFStringEvalImpl.class)
@JsonSubTypes({
  // Each name listed here is the exact evalType text expected in JSON, so renaming one breaks
  // stored definitions that use the old text.
  @JsonSubTypes.Type(value = WFStringEvalImpl.class, name = "string"),
  @JsonSubTypes.Type(value = WFCalculationEvalImpl.class, name = "calculation"),
  @JsonSubTypes.Type(value = WFListEvalImpl.class, name = "list"),
  @JsonSubTypes.Type(value = WFCurrencyEvalImpl.class, name = "currency"),
  @JsonSubTypes.Type(value = WFDateEvalImpl.class, name = "date"),
  @JsonSubTypes.Type(value = WFSwitchesEvalImpl.class, name = "switches"),
  @JsonSubTypes.Type(value = WFRangeEvalImpl.class, name = "range"),
  @JsonSubTypes.Type(value = WFIfElseEvalImpl.class, name = "ifElse"),
  @JsonSubTypes.Type(value = WFConditionGroupEvalImpl.class, name = "conditionGroup"),
  @JsonSubTypes.Type(value = WFAdvancedLogicConditionEvalImpl.class, name = "advancedLogicCondition"),
  @JsonSubTypes.Type(value = WFRelationalConditionEvalImpl.class, name = "relationalCondition"),
  @JsonSubTypes.Type(value = WFObjectCountEvalImpl.class, name = "objectCount"),
  @JsonSubTypes.Type(value = WFObjectsEvalImpl.class, name = "objects"),
  @JsonSubTypes.Type(value = WFObjectFieldEvalImpl.class, name = "objectField")
})
public abstract class AbstractWFEvalUnit extends WFObjectBaseImpl implements IWFEvalUnit, Serializable {
	
	private static final long serialVersionUID = -7316102401723308973L;

	public AbstractWFEvalUnit() {
		super();
	}

	// Subclass copy constructors pass their source up this chain so WFObjectBaseImpl copies its
	// own state.
	protected AbstractWFEvalUnit(AbstractWFEvalUnit from) {
		super(from);
	}

	// Narrowing the return type lets callers clone a unit without a cast.
	@Override
	public abstract AbstractWFEvalUnit clone();
}
