package com.ibm.openpages.api.respview;

import com.ibm.openpages.api.metadata.IFieldDefinition;
import com.ibm.openpages.api.metadata.LogicalOperatorType;

import java.util.List;

/**
 * Used to define specific criteria for conditionally associating the named view with a specific type/object (eg created or selected object). The condition can either be field level evaluation against a child array in the object (like all level 1) or the object (AND or OR).
 */
public interface IRespViewRuleCondition {

	/**
	 * The interface has no setType, so the type cannot be changed through it.
	 * RespViewRuleConditionType.isFieldCondition tells whether a type is used for field
	 * restrictions.
	 */
	public RespViewRuleConditionType getType();

	/**
	 * @return The logical operator.
	 */
	public LogicalOperatorType getLogicalOperator();

	/**
	 * @param logicalOperator The logical operator.
	 */
	public void setLogicalOperator(LogicalOperatorType logicalOperator);

	/**
	 * If evaluate against field level, the field definition to evaluate the condition against.
	 * It could be null if conditions list is not empty
	 * */
	public IFieldDefinition getFieldDefinition();

	/**
	 * The field level values to evaluate the condition against. Users, groups, etc. Ex: Admin
	 */
	public List<String> getValues();
	/**
	 * The values are used only for field-level evaluation against getFieldDefinition. Per the
	 * getter notes, the field definition and the nested conditions are alternatives, so either one
	 * may be null.
	 */
	public void setValues(List<String> values);

    /**
	 * Whether the logic is inverted. Default value is false.
	 */
	public Boolean isInvertMatch();
	/**
	 * If inverted.
	 */
	public void setInvertMatch(Boolean invertMatch);

	/**
	 * Nested conditions with the associated logical operator set. It could be null if field definition is not null.
	 */
	public List<IRespViewRuleCondition> getConditions();

	/**
	 * Nested conditions are combined using getLogicalOperator. cloneCondition copies these
	 * children as well.
	 */
	public void setConditions(List<IRespViewRuleCondition> conditions);

	/**
	 * Make a copy of this condition and returns the copy.
	 *
	 * @return A copy of this condition and its children, if any.
	 */
	public IRespViewRuleCondition cloneCondition();
}
