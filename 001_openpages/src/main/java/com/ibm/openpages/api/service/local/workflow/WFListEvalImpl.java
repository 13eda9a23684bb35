package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFListEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The Internal class that captures the List Evaluation Object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFListEvalImpl extends AbstractWFEvalUnit  implements IWFListEval {
	
	/**
	 * uid
	 */
	private static final long serialVersionUID = -1075660667628577871L;
	
	
	/**
	 * Null and empty are different states. Null is left out of the JSON, while an empty list is
	 * written.
	 */
	List<AbstractWFEvalUnit> evals;
	
	/**
	 * Constructor
	 */
	public WFListEvalImpl() {
	}
	
	/**
	 * Copy constructor
	 * @param from
	 */
	protected WFListEvalImpl(WFListEvalImpl from) {
		super(from);
		// The list is copied with its elements cloned, so the copy and the source can be edited on
		// their own.
		this.evals = WFCacheableImpl.cloneList(from.evals);
	}
	
	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clone()
	 */
	@Override
	public WFListEvalImpl clone() {
		return new WFListEvalImpl(this);		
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
		WFCacheableImpl.setObjectInstanceReadOnly(this.evals);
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
			WFListEvalImpl o = (WFListEvalImpl)obj;									
			return 	
					Objects.equals(this.evals, o.evals);					
		}
	}

	/**
	 * hashcode override
	 * 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#hashCode()
	 */
	@Override
	public int hashCode() {
		// List.hashCode depends on order, as does equals. The same units in another order form a
		// different value.
		return (this.evals != null ? this.evals.hashCode() * 2 : 0);
	}
	
	/**
	 * clear app properties implementation
	 * 
	 * @see com.ibm.openpages.api.service.local.workflow.AbstractWFEvalUnit#clearAppProperties(boolean)
	 */
	@Override
	public void clearAppProperties(boolean clearLabels) {
		
		// Every element of evals must be non-null, otherwise the forEach below throws
		// NullPointerException.
		checkReadOnlyMode();
		
		// allow base class to clear app properties
		super.clearAppProperties(clearLabels);
		
		// clear for sub objects
		if(this.evals != null)
			this.evals.stream().forEach(e -> e.clearAppProperties(clearLabels));
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFListEval#getEvalType()
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.list;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFListEval#getEvals()
	 */
	@Override
	public List<IWFEvalUnit> getEvals() {
		// Callers get a view they cannot change, but the elements are the live objects. The result
		// is null, not empty, when evals is unset.
		return this.evals != null? Collections.unmodifiableList(this.evals) : null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFListEval#setEvals(java.util.List)
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public void setEvals(List<IWFEvalUnit> evals) {
		// The caller's list is copied, so later changes to it have no effect here. The raw cast
		// does not check the elements; one that is not an AbstractWFEvalUnit fails only when it is
		// used.
		checkReadOnlyMode();
		// elements are expected to be AbstractWFEvalUnit implementations
		this.evals = evals != null ? new ArrayList<AbstractWFEvalUnit>((List) evals) : null ;
	}
}
