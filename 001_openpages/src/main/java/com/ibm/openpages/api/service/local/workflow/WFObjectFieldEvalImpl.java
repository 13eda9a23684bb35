/*
 * Adds a single field name to the inherited object-selection evaluation and reports itself as the
 * objectField type. Equality needs the same class, super.equals, and a matching field plus the
 * inherited object type, reference, primary, level, path and condition values. hashCode weights
 * the same values except condition, so units that differ only in condition share a hash but are
 * still unequal.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.ibm.openpages.api.workflow.IWFObjectFieldEval;
import com.ibm.openpages.api.workflow.WFEvalType;

import java.util.Objects;

/**
 * The Internal class that captures the Object Field Evaluation Object
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class WFObjectFieldEvalImpl extends WFObjectsEvalImpl  implements IWFObjectFieldEval {
	
	/**
	 * uid
	 */
	private static final long serialVersionUID = 6399992051357785860L;

	private String field;
	
	/**
	 * Constructor
	 */
	public WFObjectFieldEvalImpl() {
	}
	
	/**
	 * Copy constructor
	 * @param from
	 */
	protected WFObjectFieldEvalImpl(WFObjectFieldEvalImpl from) {
		super(from);
		// The field is a String, so sharing the reference is enough for the copy.
		this.field = from.field;
	}
	
	/**
	 * Builds a field evaluation from a plain objects evaluation; the field name stays null until
	 * setField is called.
	 */
	public WFObjectFieldEvalImpl(WFObjectsEvalImpl from) {
		super(from);
	}
	
	/**
	 * Clone the object
	 * @see com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl#clone()
	 */
	@Override
	public WFObjectFieldEvalImpl clone() {
		return new WFObjectFieldEvalImpl(this);		
	}
	
	/**
	 * equals override
	 * @see com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) return true;
		else if(obj == null || !obj.getClass().equals(this.getClass())) return false;
		else {
			WFObjectFieldEvalImpl o = (WFObjectFieldEvalImpl)obj;									
			return 	
					super.equals(obj) &&
					Objects.equals(this.field, o.field) &&
					Objects.equals(this.objectType, o.objectType) &&
					Objects.equals(this.referenceType, o.referenceType) &&
					Objects.equals(this.honorPrimary, o.honorPrimary) &&
					Objects.equals(this.level, o.level) &&
					Objects.equals(this.referencePaths, o.referencePaths) &&
					Objects.equals(this.condition, o.condition)
					;					
		}
	}
	
	@Override
	public String toString() {

		StringBuffer s = new StringBuffer();
		// A null field prints as "field : null". The inherited description follows on its own
		// line, and the text ends with a newline.
		s.append("field : ").append(this.field).append("\n");
		s.append(super.toString()).append("\n");
		return s.toString();

	}
	
	/**
	 * hashcode override
	 * @see com.ibm.openpages.api.service.local.workflow.WFObjectsEvalImpl#hashCode()
	 */
	@Override
	public int hashCode() {
		// Each value has its own prime weight. A field hashing to 7, with every other value null,
		// gives 14.
		return 
				(this.field != null ? this.field.hashCode()*2 : 0) +
				(this.objectType != null ? this.objectType.hashCode()*3 : 0) +
				(this.referenceType != null ? this.referenceType.hashCode()*5 : 0) +
				(this.honorPrimary != null ? this.honorPrimary.hashCode()*7 : 0) +
				(this.level != null ? this.level.hashCode()*11 : 0) +
				(this.referencePaths != null ? this.referencePaths.hashCode()*13 : 0)
		;
	}

	/**
	 * get the evaluation type
	 */
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.objectField;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFObjectFieldEval#getField()
	 */
	@Override
	public String getField() {
		return this.field;
	}

	/* (non-Javadoc)
	 * @see com.ibm.openpages.api.workflow.IWFObjectFieldEval#setField(java.lang.String)
	 */
	@Override
	public void setField(String field) {
		checkReadOnlyMode();
		this.field = field;
	}	
}
