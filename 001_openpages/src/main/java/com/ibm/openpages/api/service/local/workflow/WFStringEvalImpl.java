package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFStringEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * The Internal class that captures the String Evaluation Object: a literal text, or a
 * text with attribute references that the evaluation resolves.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFStringEvalImpl extends AbstractWFEvalUnit implements IWFStringEval {

	/**
	 * uid
	 */
	private static final long serialVersionUID = 2264183090718453313L;

	private String value;

	/**
	 * Constructor
	 */
	public WFStringEvalImpl() {
	}

	/**
	 * Copy constructor
	 * @param from
	 */
	protected WFStringEvalImpl(WFStringEvalImpl from) {
		super(from);
		this.value = from.value;
	}

	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clone()
	 */
	@Override
	public WFStringEvalImpl clone() {
		return new WFStringEvalImpl(this);
	}

	/**
	 * equals override
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		else if(obj == null || !obj.getClass().equals(this.getClass())) return false;
		else {
			WFStringEvalImpl o = (WFStringEvalImpl)obj;
			return Objects.equals(this.value, o.value);
		}
	}

	/**
	 * hashcode override
	 */
	@Override
	public int hashCode() {
		return (this.value != null ? this.value.hashCode() * 2 : 0);
	}

	@Override
	public String toString() {
		return "value : " + this.value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFEvalUnit#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.string;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFStringEval#getValue()
	 */
	@Override
	public String getValue() {
		return this.value;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFStringEval#setValue(java.lang.String)
	 */
	@Override
	public void setValue(String text) {
		checkReadOnlyMode();
		this.value = text;
	}
}
