package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFObjectCountEval;
import com.ibm.openpages.api.workflow.WFEvalType;

/**
 * The Internal class that captures the Object Count Evaluation Object: the objects that the
 * superclass selects, evaluated as their number.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFObjectCountEvalImpl extends WFObjectsEvalImpl implements IWFObjectCountEval {

	/**
	 * uid
	 */
	private static final long serialVersionUID = 3825102745529603385L;

	/**
	 * Constructor
	 */
	public WFObjectCountEvalImpl() {
	}

	/**
	 * Copy constructor
	 * @param from
	 */
	protected WFObjectCountEvalImpl(WFObjectCountEvalImpl from) {
		super(from);
	}

	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl#clone()
	 */
	@Override
	public WFObjectCountEvalImpl clone() {
		return new WFObjectCountEvalImpl(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFEvalUnit#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.objectCount;
	}
}
