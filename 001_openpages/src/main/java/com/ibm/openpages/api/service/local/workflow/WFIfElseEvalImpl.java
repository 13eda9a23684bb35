package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFConditionEval;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFIfElseEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * The Internal class that captures the If Else Evaluation Object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFIfElseEvalImpl extends AbstractWFEvalUnit  implements IWFIfElseEval {
	
	/**
	 * uid
	 */
	private static final long serialVersionUID = -922296456277605619L;

	/**
	 * Any of condition, pass and fail may be null. Every method below checks for null before use.
	 */
	private AbstractWFConditionEval condition;
	private AbstractWFEvalUnit pass;
	private AbstractWFEvalUnit fail;
	
	
	/**
	 * Constructor
	 */
	public WFIfElseEvalImpl() {
	}
	
	/**
	 * Copy Constructor
	 * @param from
	 */
	protected WFIfElseEvalImpl(WFIfElseEvalImpl from) {
		super(from);
		// Each branch is deep-copied so the clone can be changed without touching the source tree.
		this.condition = WFCacheableImpl.cloneWFObject(from.condition);
		this.pass = WFCacheableImpl.cloneWFObject(from.pass);
		this.fail = WFCacheableImpl.cloneWFObject(from.fail);
	}
	
	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clone()
	 */
	@Override
	public WFIfElseEvalImpl clone() {
		return new WFIfElseEvalImpl(this);		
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
		// The condition is frozen too, not only the two branches. Otherwise it could still be
		// changed through getCondition().
		WFCacheableImpl.setObjectInstanceReadOnly(this.condition);
		WFCacheableImpl.setObjectInstanceReadOnly(this.pass);
		WFCacheableImpl.setObjectInstanceReadOnly(this.fail);
	}
	
	/**
	 * equals override
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		else if(obj == null || !obj.getClass().equals(this.getClass())) return false;
		else {
			WFIfElseEvalImpl o = (WFIfElseEvalImpl)obj;									
			// Only the exact same class can be equal. App properties from the base class are not
			// compared.
			return 	
					Objects.equals(this.condition, o.condition) &&
					Objects.equals(this.pass, o.pass) &&
					Objects.equals(this.fail, o.fail)
					;
		}
	}
	
	/**
	 * hashcode override 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#hashCode()
	 */
	@Override
	public int hashCode() {
		// Weights 2, 3 and 5 keep swapped branches apart. With pass=7 and fail=4, 3*7+5*4=41, but
		// swapped it gives 3*4+5*7=47.
		return 
				(this.condition != null ? this.condition.hashCode()*2 : 0) +
				(this.pass != null ? this.pass.hashCode()*3: 0) +
				(this.fail != null ? this.fail.hashCode()*5 : 0)
		;
	}

	/**
	 * override clearAppProperties to pass on clearing to sub 
	 * conditional and pass and fail objects
	 * 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clearAppProperties(boolean)
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {

		// The read-only check runs before any change, so a read-only instance fails without
		// clearing anything.
		checkReadOnlyMode();

		// allow base class to clear app properties
		super.clearAppProperties(clearLabels);

		// clear for sub objects
		if (this.condition != null)
			this.condition.clearAppProperties(clearLabels);

		if (this.pass != null)
			this.pass.clearAppProperties(clearLabels);

		if (this.fail != null)
			this.fail.clearAppProperties(clearLabels);

	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.ifElse;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#getCondition()
	 */
	@Override
	public IWFConditionEval getCondition() {
		return this.condition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#setCondition(com.ibm.openpages.api.workflow.IWFConditionEval)
	 */
	@Override
	public void setCondition(IWFConditionEval condition) {
		checkReadOnlyMode();
		// The condition must extend AbstractWFConditionEval, otherwise this cast throws
		// ClassCastException. Null is accepted.
		this.condition = (AbstractWFConditionEval)condition;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#getPass()
	 */
	@Override
	public IWFEvalUnit getPass() {
		return this.pass;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#setPass(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setPass(IWFEvalUnit pass) {
		checkReadOnlyMode();
		// The branch must extend AbstractWFEvalUnit, otherwise this cast throws
		// ClassCastException.
		this.pass = (AbstractWFEvalUnit)pass;

	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#getFail()
	 */
	@Override
	public IWFEvalUnit getFail() {
		return this.fail;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFIfElseEval#setFail(com.ibm.openpages.api.workflow.IWFEvalUnit)
	 */
	@Override
	public void setFail(IWFEvalUnit fail) {
		checkReadOnlyMode();
		this.fail = (AbstractWFEvalUnit)fail;
	}
}
