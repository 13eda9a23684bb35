/*
 * Range evaluator built on the switches evaluator. It reports WFEvalType.range and adds one flag,
 * caseIncrease, which reads as true until it is set. The copy constructor lets clone duplicate the
 * flag along with the base state.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFRangeEval;
import com.ibm.openpages.api.workflow.WFEvalType;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,
				getterVisibility=JsonAutoDetect.Visibility.NONE,
				setterVisibility=JsonAutoDetect.Visibility.NONE,
				isGetterVisibility=JsonAutoDetect.Visibility.NONE)

public class WFRangeEvalImpl extends WFSwitchesEvalImpl implements IWFRangeEval {

	private static final long serialVersionUID = 7875629409508979223L;
	
	/**
	 * Boxed so that "never set" stays null, which isCaseIncrease reads as true.
	 */
	private Boolean caseIncrease;
	
	public WFRangeEvalImpl(){}
	
	public WFRangeEvalImpl(WFRangeEvalImpl from){
		// Base switches state is copied first, then the flag.
		super(from);
		this.caseIncrease = from.caseIncrease;
	}
	
	/**
	 * Clones the object
	 * 
	 * @return        the object clone
	 */
	@Override
	public WFRangeEvalImpl clone(){
		return new WFRangeEvalImpl(this);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFEvaluator#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType(){
		return WFEvalType.range;
	}

	
	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFRangeEval#isCaseIncrease()
	 */
	@Override
	public boolean isCaseIncrease() {
		return this.caseIncrease != null ? this.caseIncrease.booleanValue() : true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFRangeEval#setCaseIncrease(boolean)
	 */
	@Override
	public void setCaseIncrease(boolean increase) {
		// Refuses the change on a read-only instance before storing the flag.
		checkReadOnlyMode();
		this.caseIncrease = increase;	
	}
}
