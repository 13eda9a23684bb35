/*
 * Represents a date expression as a small tree of a base-date unit, a days-addition unit and an
 * alter operation. Jackson serializes it straight from these fields and omits nulls. The copy
 * constructor, the read-only marking and clearAppProperties all walk the same two sub-units, so
 * the three tree operations reach the same children. Every setter runs checkReadOnlyMode before it
 * writes.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFDateEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.WFDateAlterOperation;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * The Internal class that captures the Date Modifier Evaluation Object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFDateEvalImpl extends AbstractWFEvalUnit implements IWFDateEval {
	
	/**
	 * uid
	 */
	private static final long serialVersionUID = 2139221232570948552L;

	/**
	 * Sub-units are held as AbstractWFEvalUnit so the cloning, read-only and clearing helpers can
	 * reach them; the setters cast their interface argument to this type.
	 */
	private AbstractWFEvalUnit baseDate;
	private AbstractWFEvalUnit daysAddition;
	private WFDateAlterOperation dateAlterOperation;
	
	/**
	 * Constructor
	 */
	public WFDateEvalImpl() {
	}
	
	/**
	 * Copy constructor 
	 * @param from
	 */
	protected WFDateEvalImpl(WFDateEvalImpl from) {
		// Base state is copied first. The sub-units then go through cloneWFObject instead of being
		// assigned, while the operation reference is taken as is.
		super(from);
		this.baseDate = WFCacheableImpl.cloneWFObject(from.baseDate);
		this.daysAddition = WFCacheableImpl.cloneWFObject(from.daysAddition);
		this.dateAlterOperation = from.dateAlterOperation;
	}
	
	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clone()
	 */
	@Override
	public WFDateEvalImpl clone() {
		return new WFDateEvalImpl(this);		
	}
	
	/**
	 * Mark whole cache as read-only 
	 * @see com.ibm.openpages.api.service.local.workflow.WFCacheableImpl#setObjectInstanceReadOnly()
	 */
	@JsonIgnore
	@Override
	public void setObjectInstanceReadOnly() {
		// cascade the marking of read-only to sub elements
		super.setObjectInstanceReadOnly();
		// The getters hand out the live sub-units, so these are marked read-only too; marking only
		// this instance would leave the nested units editable through the getters.
		WFCacheableImpl.setObjectInstanceReadOnly(this.baseDate);
		WFCacheableImpl.setObjectInstanceReadOnly(this.daysAddition);
	}
	
	/**
	 * equals override
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// An exact class match is required, so a subclass instance never equals a WFDateEvalImpl.
		// Only the three fields below are compared, not state held by the superclass.
		if(this == obj) return true;
		else if(obj == null || !obj.getClass().equals(this.getClass())) return false;
		else {
			WFDateEvalImpl o = (WFDateEvalImpl)obj;									
			return 	
					Objects.equals(this.baseDate, o.baseDate) &&
					Objects.equals(this.daysAddition, o.daysAddition) &&
					Objects.equals(this.dateAlterOperation, o.dateAlterOperation)
					;
		}
	}
	
	/**
	 * hashcode override 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#hashCode()
	 */
	@Override
	public int hashCode() {
		// Weights 2, 3 and 5 keep fields with swapped values from hashing alike. For example, a
		// base date hashing to 10, a days addition hashing to 4 and no operation give 20 + 12 + 0
		// = 32. The sum wraps silently on int overflow.
		return 
				(this.baseDate != null ? this.baseDate.hashCode()*2 : 0) +
				(this.daysAddition != null ? this.daysAddition.hashCode()*3: 0) +
				(this.dateAlterOperation != null ? this.dateAlterOperation.hashCode()*5 : 0)
		;
	}

	/**
	 * override clearAppProperties to add base date and days addition
	 * 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clearAppProperties(boolean)
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {

		// The check comes before any clearing, so a rejected call leaves this instance and its
		// sub-units unchanged.
		checkReadOnlyMode();

		// allow base class to clear app properties
		super.clearAppProperties(clearLabels);

		// clear for sub objects
		if (this.baseDate != null)
			this.baseDate.clearAppProperties(clearLabels);

		// The alter operation is left as it is; only the two sub-units carry app properties.
		if (this.daysAddition != null)
			this.daysAddition.clearAppProperties(clearLabels);

	}
	
	/**
	 * get the evaluation type
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.date;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#getBaseDate()
	 */
	@Override
	public IWFEvalUnit getBaseDate() {
		return this.baseDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#setBaseDate(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setBaseDate(IWFEvalUnit baseDate) {
		checkReadOnlyMode();
		// A null argument is stored as null. A non-null argument that is not an AbstractWFEvalUnit
		// fails the cast with ClassCastException, and the same holds for setDaysAddition.
		this.baseDate = (AbstractWFEvalUnit)baseDate;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#getDaysAddition()
	 */
	@Override
	public IWFEvalUnit getDaysAddition() {
		return this.daysAddition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#setDaysAddition(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setDaysAddition(IWFEvalUnit daysAddition) {
		checkReadOnlyMode();
		this.daysAddition = (AbstractWFEvalUnit)daysAddition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#getDateAlterOperation()
	 */
	@Override
	public WFDateAlterOperation getDateAlterOperation() {
		return this.dateAlterOperation;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFDateEval#setDateAlterOperation(com.ibm.openpages.api.workflow.WFDateAlterOperation)
	 */
	@Override
	public void setDateAlterOperation(WFDateAlterOperation dateAlterOperation) {
		checkReadOnlyMode();
		this.dateAlterOperation = dateAlterOperation;
	}
}
