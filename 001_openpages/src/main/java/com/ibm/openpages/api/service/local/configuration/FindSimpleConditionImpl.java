/*
 * Holds a Simple-type find condition: an attribute name, a relational operator, a single string
 * value and an invertMatch flag. The constructor rejects a null attribute or operator but accepts
 * a null value, while the setters store whatever they are given without checks.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindSimpleCondition;

import java.io.Serializable;

public class FindSimpleConditionImpl implements IFindSimpleCondition, Serializable {

	private static final long serialVersionUID = -7324564939028561617L;

	private RelationalOp relationalOperator;
	private boolean invertMatch = false;
	private String attribute;
	/**
	 * May be null; nothing here checks it against the operator.
	 */
	private String value;

	public ConditionType getType() {
		return ConditionType.Simple;
	}

	/**
	 * The field default for invertMatch is always overwritten here, so each caller sets it
	 * explicitly.
	 */
	public FindSimpleConditionImpl(String attribute, RelationalOp relationalOperator, boolean invertMatch, String value) {

		Check.checkNotNull(attribute);
		Check.checkNotNull(relationalOperator);
		this.attribute = attribute;
		this.relationalOperator = relationalOperator;
		this.invertMatch = invertMatch;
		this.value = value;
	}

	public RelationalOp getRelationalOperator() {
		return relationalOperator;
	}

	public boolean isInvertMatch() {
		return invertMatch;
	}

	public String getAttribute() {
		return attribute;
	}

	public String getValue() {
		return value;
	}

	public void setRelationalOperator(RelationalOp relationalOperator) {
		this.relationalOperator = relationalOperator;
	}

	public void setInvertMatch(boolean invertMatch) {
		this.invertMatch = invertMatch;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
