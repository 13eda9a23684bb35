/*
 * Holds a group node of a find condition tree: a list of child conditions, which can themselves be
 * groups, joined by one logical operator that defaults to And. The list is copied on set and
 * exposed read-only on get, so later changes to the caller's list do not leak in, and null stays
 * null.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindGroupCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindGroupConditionImpl implements IFindGroupCondition, Serializable  {

	private static final long serialVersionUID = -3119376340878465811L;

	private LogicalOp logicalOperator = LogicalOp.And;

	private List<IFindCondition> conditions;

	public ConditionType getType() {
		return ConditionType.Group;
	}

	public FindGroupConditionImpl() {
	}

	public LogicalOp getLogicalOperator() {
		return logicalOperator;
	}

	public List<IFindCondition> getConditions() {
		return conditions != null ? Collections.unmodifiableList(conditions) : null;
	}

	public void setLogicalOperator(LogicalOp op) {
		Check.checkNotNull(op);
		this.logicalOperator = op;
	}

	public void setConditions(List<IFindCondition> conditions) {
		this.conditions = conditions != null ? new ArrayList<IFindCondition>(conditions) : null;
	}

}
