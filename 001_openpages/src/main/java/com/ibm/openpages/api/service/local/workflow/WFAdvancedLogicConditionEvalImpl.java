package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.service.local.resource.actions.StringUtil;
import com.ibm.openpages.api.workflow.IWFAdvancedLogicConditionEval;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents logic combining one or more conditions
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, 
	getterVisibility = JsonAutoDetect.Visibility.NONE, 
	setterVisibility = JsonAutoDetect.Visibility.NONE, 
	isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFAdvancedLogicConditionEvalImpl extends AbstractWFConditionEval implements IWFAdvancedLogicConditionEval {
	private static final long serialVersionUID = 8798375470543519253L;

	/**
	 * The operator string is stored unparsed. The JSON property is "logicOperators", after the
	 * field, not "logicalOperators" after the accessors.
	 */
	private String logicOperators;
	
	/**
	 * Held as the concrete implementation so Jackson builds WFRelationalConditionEvalImpl
	 * elements.
	 */
	@JsonDeserialize(contentAs = WFRelationalConditionEvalImpl.class)
	private List<WFRelationalConditionEvalImpl> conditions;
		
	/**
	 * Default constructor for easier JSON deserialization
	 */
	public WFAdvancedLogicConditionEvalImpl() {

	}

	/**
	 * Constructs a new newly created deep copy of the provided WFAdvancedLogicConditionEvalImpl.
	 * @param from The WFAdvancedLogicConditionEvalImpl to create a deep copy of.
	 */
	protected WFAdvancedLogicConditionEvalImpl(WFAdvancedLogicConditionEvalImpl from) {
		this();
		this.logicOperators = from.logicOperators;
		// cloneList gives the copy its own conditions, so changing one tree leaves the other
		// intact.
		this.conditions = WFCacheableImpl.cloneList(from.conditions);
	}
	
	/**
	 * Returns the logic operators.
	 * @return The logic operators.
	 */
	@Override
	public String getLogicalOperators() {
		return logicOperators;
	}

	/**
	 * Sets logic operators.
	 * @param logicOperators The logic operators.
	 */
	@Override
	public void setLogicalOperators(String logicOperators) {
		checkReadOnlyMode();
		this.logicOperators = logicOperators;
	}

	/**
	 * Returns the conditions.
	 * @return The conditions.
	 */
	@Override
	public List<IWFRelationalConditionEval> getConditions() {
		// The view blocks adding or removing entries, but the elements are the stored ones. A null
		// list stays null.
		return conditions != null ? Collections.unmodifiableList(conditions) : null;
	}

	/**
	 * Sets conditions.
	 * @param conditions The conditions.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setConditions(List<IWFRelationalConditionEval> conditions) {
		checkReadOnlyMode();
		// The list is copied, so later changes to the caller's list do not reach this object.
		// Elements are not type-checked here. One that is not a WFRelationalConditionEvalImpl
		// throws ClassCastException only when later read as that type, as in clearAppProperties.
		this.conditions = conditions != null ? new ArrayList<WFRelationalConditionEvalImpl>((List) conditions) : null;
	}

	/**
	 * Sets the entire object graph to read-only
	 */
	@JsonIgnore
	@Override
	public void setObjectInstanceReadOnly() {
		// The conditions get the same call after this object. A new nested field must be added
		// here as well.
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(this.conditions);
	}

	/**
	 * Clears the application properties
	 * @param clearLabels Whether to clear localized labels
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {
		// The check runs before anything is cleared, so if it throws, neither this object nor its
		// conditions are changed.
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		if (this.conditions != null) {
			this.conditions.stream().forEach(e->e.clearAppProperties(clearLabels));						
		}
	}
	
	/**
	 * Returns the WFEvalType enum value
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.advancedLogicCondition;
	}
	
	/**
	 * Returns a new deep copy of this WFAdvancedLogicConditionEvalImpl instance.
	 */
	@Override
	public AbstractWFConditionEval clone() {
		return new WFAdvancedLogicConditionEvalImpl(this);
	}

	/**
	 * Overridden equals for IWFAdvancedLogicConditionEval.
	 *
	 * @param obj The other IWFAdvancedLogicConditionEval instance to compare.
	 * @return true, if the other IWFAdvancedLogicConditionEval objects are equal, false otherwise.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Exact class match: a subclass instance is never equal to this one.
		if (obj == null || !obj.getClass().equals(this.getClass())) {
			return false;
		}
		WFAdvancedLogicConditionEvalImpl o = (WFAdvancedLogicConditionEvalImpl) obj;
		// Conditions are compared in order, element by element, so the same conditions in a
		// different order are not equal.
		return StringUtil.equals(this.logicOperators, o.logicOperators) && Objects.equals(this.conditions, o.conditions);
	}
}
