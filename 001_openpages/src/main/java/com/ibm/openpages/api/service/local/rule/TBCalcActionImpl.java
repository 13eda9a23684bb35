/*
 * Models a calculation rule action: a name, a validator, field setters, a variable value, a
 * condition and a custom action. Jackson reads and writes the fields directly. Each setter first
 * calls checkReadOnlyMode and then stores a copy made by WFCacheableImpl, apart from setName,
 * which stores the string, and setFieldSetters, which copies the list. The copy constructor
 * deep-copies the nested objects, and setObjectInstanceReadOnly passes the read-only state down to
 * them. cloneJSONSerializable makes a copy with its identifiers removed, for output.
 */
package com.ibm.openpages.api.service.local.rule;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.rule.ITBCalculationAction;
import com.ibm.openpages.api.rule.TBRuleActionType;
import com.ibm.openpages.api.service.local.workflow.AbstractWFConditionEval;
import com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit;
import com.ibm.openpages.api.service.local.workflow.WFCacheableImpl;
import com.ibm.openpages.api.service.local.workflow.WFCustomActionDefImpl;
import com.ibm.openpages.api.service.local.workflow.WFFieldSetterImpl;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFFieldSetter;
import com.ibm.openpages.api.workflow.actions.IWFCustomActionDef;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * NON_NULL leaves null fields out of the JSON. The visibility settings make Jackson use fields
 * only and ignore getters and setters.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY, getterVisibility=JsonAutoDetect.Visibility.NONE, 
	setterVisibility=JsonAutoDetect.Visibility.NONE, isGetterVisibility=JsonAutoDetect.Visibility.NONE)
@JsonTypeInfo(use=JsonTypeInfo.Id.NONE)
public class TBCalcActionImpl extends TBRuleActionImpl implements ITBCalculationAction
{

	private static final long serialVersionUID = -6561491920406067891L;

	private String name;

	private AbstractWFConditionEval validator = null;

	/**
	 * The list is typed by interface, so contentAs tells Jackson to build each element as a
	 * WFFieldSetterImpl.
	 */
	@JsonDeserialize(contentAs=WFFieldSetterImpl.class)
	private List<IWFFieldSetter> fieldSetters = null;

	private AbstractWFEvalUnit variableValue;

	private AbstractWFConditionEval condition;

	private WFCustomActionDefImpl customAction;

	public TBCalcActionImpl()
	{
		// must have default constructor for JSON (jackson) serialization/deserialzation
	}

	/**
	 * Copies every nested object through WFCacheableImpl so the new action shares no mutable state
	 * with orig; the custom action is cloned directly, and only when present.
	 */
	public TBCalcActionImpl(TBCalcActionImpl orig)
	{
		super(orig);
		this.name = orig.name;
		this.validator = WFCacheableImpl.cloneWFObject(orig.validator);
		this.fieldSetters = WFCacheableImpl.cloneList(orig.fieldSetters, WFFieldSetterImpl.class);
		this.variableValue = WFCacheableImpl.cloneWFObject(orig.variableValue);
		this.condition = WFCacheableImpl.cloneWFObject(orig.condition);
		if (orig.customAction != null) {
			this.customAction = orig.customAction.clone();
		}
	}

	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly()
	{
		// Marks this object read-only through the superclass first, then each nested object, so
		// later setters on any of them go through the read-only check.
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(validator);
		WFCacheableImpl.setObjectInstanceReadOnly(fieldSetters, WFFieldSetterImpl.class);
		WFCacheableImpl.setObjectInstanceReadOnly(variableValue);
		WFCacheableImpl.setObjectInstanceReadOnly(condition);
		WFCacheableImpl.setObjectInstanceReadOnly(customAction);
	}

	@Override
	public TBCalcActionImpl clone()
	{
		return new TBCalcActionImpl(this);
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public void setName(String name)
	{
		checkReadOnlyMode();
		this.name = name;
	}

	@Override
	public IWFConditionEval getValidator()
	{
		return validator;
	}

	@Override
	public void setValidator(IWFConditionEval validator)
	{
		checkReadOnlyMode();
		// The cast means only AbstractWFConditionEval implementations are accepted; any other
		// IWFConditionEval fails with a ClassCastException.
		this.validator = WFCacheableImpl.cloneWFObject((AbstractWFConditionEval) validator);
	}

	@Override
	public List<IWFFieldSetter> getFieldSetters()
	{
		// Callers get a view they cannot change, so changes must go through setFieldSetters and
		// its read-only check.
		return fieldSetters != null ? Collections.unmodifiableList(fieldSetters) : null;
	}

	@Override
	public void setFieldSetters(List<IWFFieldSetter> fieldSetters)
	{
		checkReadOnlyMode();
		// Copies only the list: the setter elements themselves are shared with the caller and are
		// not cloned as the other setters clone their values.
		this.fieldSetters = fieldSetters != null ? new ArrayList<IWFFieldSetter>(fieldSetters) : null;
	}

	@Override
	public IWFEvalUnit getVariableValue()
	{
		return variableValue;
	}

	@Override
	public void setVariableValue(IWFEvalUnit variableValue)
	{
		checkReadOnlyMode();
		this.variableValue = WFCacheableImpl.cloneWFObject((AbstractWFEvalUnit) variableValue);
	}

	@Override
	public IWFConditionEval getCondition()
	{
		return condition;
	}

	@Override
	public void setCondition(IWFConditionEval condition)
	{
		checkReadOnlyMode();
		this.condition = WFCacheableImpl.cloneWFObject((AbstractWFConditionEval) condition);
	}

	@Override
	public IWFCustomActionDef getCustomAction()
	{
		return customAction;
	}

	@Override
	public void setCustomAction(IWFCustomActionDef customAction)
	{
		this.checkReadOnlyMode();
		// The cast limits this to WFCustomActionDefImpl instances.
		this.customAction = WFCacheableImpl.cloneWFObject((WFCustomActionDefImpl) customAction);
	}

	@Override
	public void clearAppProperties(boolean isInPath)
	{
		// The read-only check runs before anything is cleared, so a read-only action is never left
		// partly cleared.
		checkReadOnlyMode();
		super.clearAppProperties(isInPath);
		if (fieldSetters != null) {
			// Each element is cast to WFFieldSetterImpl to reach clearAppProperties, which the
			// list's interface type does not expose.
			fieldSetters.stream().forEach(e -> ((WFFieldSetterImpl) e).clearAppProperties(isInPath));
		}
		if (validator != null) {
			validator.clearAppProperties(isInPath);
		}
		if (variableValue != null) {
			variableValue.clearAppProperties(isInPath);
		}
		if (condition != null) {
			condition.clearAppProperties(isInPath);
		}
		if (customAction != null) {
			customAction.clearAppProperties(isInPath);
		}
	}

	public TBCalcActionImpl cloneJSONSerializable()
	{
		// automated workflow actions are not returned
		if (TBRuleActionType.runAutomatedWorkflow.equals(getType()))
			return null;
		// Works on a fresh copy so the original keeps its ids. Nulling the rule, version, process
		// and property references leaves them out of the JSON through NON_NULL.
		TBCalcActionImpl cloned = new TBCalcActionImpl(this);
		cloned.setId(null);
		cloned.setRuleVersionId(null);
		cloned.setProperties(null);
		cloned.setRuleId(null);
		cloned.setWFProcessDefinitionId(null);
		return cloned;
	}
}
