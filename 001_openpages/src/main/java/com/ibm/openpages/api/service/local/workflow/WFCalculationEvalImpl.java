/*
 * Holds a workflow evaluation unit whose own state is one calculation-language expression. Jackson
 * reads and writes the field directly, skips it when null and ignores accessors. clone goes
 * through the copy constructor, so AbstractWFEvalUnit copies its base state too. equals and
 * hashCode look only at the expression, and setExpression runs the read-only check before
 * assigning.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFCalculationEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * The Internal class that captures the Calculation Evaluation Object: an expression of the
 * calculation language, evaluated against the object in context.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFCalculationEvalImpl extends AbstractWFEvalUnit implements IWFCalculationEval {

	/**
	 * uid
	 */
	private static final long serialVersionUID = -4466209471860281934L;

	/**
	 * Null until set; with NON_NULL it is then left out of the JSON.
	 */
	private String expression;

	/**
	 * Constructor
	 */
	public WFCalculationEvalImpl() {
	}

	/**
	 * Copy constructor
	 * @param from
	 */
	protected WFCalculationEvalImpl(WFCalculationEvalImpl from) {
		super(from);
		// A String cannot change, so sharing the reference gives the copy an independent value.
		this.expression = from.expression;
	}

	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clone()
	 */
	@Override
	public WFCalculationEvalImpl clone() {
		return new WFCalculationEvalImpl(this);
	}

	/**
	 * equals override
	 */
	@Override
	public boolean equals(Object obj) {
		// Requires the exact same class, so a subclass instance never equals this one even with
		// the same expression; state held by AbstractWFEvalUnit is not compared.
		if(this == obj) return true;
		else if(obj == null || !obj.getClass().equals(this.getClass())) return false;
		else {
			WFCalculationEvalImpl o = (WFCalculationEvalImpl)obj;
			return Objects.equals(this.expression, o.expression);
		}
	}

	/**
	 * hashcode override
	 */
	@Override
	public int hashCode() {
		// Null gives 0; otherwise the string hash is doubled, so "a" (hash 97) gives 194. Because
		// this uses only the expression, it stays consistent with equals.
		return (this.expression != null ? this.expression.hashCode() * 2 : 0);
	}

	@Override
	public String toString() {
		return "expression : " + this.expression;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFEvalUnit#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.calculation;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFCalculationEval#getExpression()
	 */
	@Override
	public String getExpression() {
		return this.expression;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFCalculationEval#setExpression(java.lang.String)
	 */
	@Override
	public void setExpression(String expression) {
		// The check runs before the assignment, so if it throws, the old expression stays in
		// place.
		checkReadOnlyMode();
		this.expression = expression;
	}
}
