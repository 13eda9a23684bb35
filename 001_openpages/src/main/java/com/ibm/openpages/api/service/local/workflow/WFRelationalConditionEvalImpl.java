/*
 * Holds one relational workflow condition: an operator, an optional invert flag, two evaluation
 * units compared by the operator, and a validation message with per-language labels. Jackson reads
 * and writes it through fields only and skips null fields. The no-argument constructor serves
 * deserialization. Each setter, and clearAppProperties, calls checkReadOnlyMode first.
 * setObjectInstanceReadOnly passes the read-only state on to both evaluation units. clone goes
 * through the copy constructor, and equals and hashCode look only at the operator, the invert flag
 * and the two units.
 */
package com.ibm.openpages.api.service.local.workflow;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;
import com.ibm.openpages.api.workflow.IWFEvalUnit;
import com.ibm.openpages.api.workflow.IWFRelationalConditionEval;
import com.ibm.openpages.api.workflow.WFEvalType;
import com.ibm.openpages.api.workflow.WFRelationalOperatorType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility=JsonAutoDetect.Visibility.ANY,getterVisibility=JsonAutoDetect.Visibility.NONE,setterVisibility=JsonAutoDetect.Visibility.NONE,isGetterVisibility=JsonAutoDetect.Visibility.NONE) 
public class WFRelationalConditionEvalImpl extends AbstractWFConditionEval implements IWFRelationalConditionEval {
	
	private static final long serialVersionUID = -8933004448534593891L;

	private WFRelationalOperatorType  relationalOperator;
	private Boolean                   invertMatch;  
	/**
	 * Both units are typed as AbstractWFEvalUnit, so the setters cast the interface argument, and
	 * any IWFEvalUnit of another class fails that cast.
	 */
	private AbstractWFEvalUnit        leftValue;  
	private AbstractWFEvalUnit        rightValue;  
	
	private String                    validationMessage;
	/**
	 * The list is declared with the ILabel interface, so contentAs tells Jackson to build each
	 * element as a LabelImpl.
	 */
	@JsonDeserialize(contentAs=LabelImpl.class)
	private List<ILabel>              validationMessageLabels;
	
	
	public WFRelationalConditionEvalImpl() {
		// default constructor for deserialization
	}
	
	protected WFRelationalConditionEvalImpl(WFRelationalConditionEvalImpl from) {
		super(from);
		this.relationalOperator     = from.relationalOperator;
		this.invertMatch            = from.invertMatch;
		// The units are passed through cloneWFObject so the clone does not take the source's unit
		// fields directly.
		this.leftValue              = WFCacheableImpl.cloneWFObject(from.leftValue);
		this.rightValue             = WFCacheableImpl.cloneWFObject(from.rightValue);
		this.validationMessage      = from.validationMessage;  
		// Only the list reference is copied here, so the clone and its source share the same
		// validationMessageLabels list.
		this.validationMessageLabels= from.validationMessageLabels;
	}
	
	@Override
	public WFRelationalConditionEvalImpl clone() {
		return new WFRelationalConditionEvalImpl(this);
	}

	@Override
	@JsonIgnore
	public void setObjectInstanceReadOnly() {
		super.setObjectInstanceReadOnly();
		WFCacheableImpl.setObjectInstanceReadOnly(leftValue);
		WFCacheableImpl.setObjectInstanceReadOnly(rightValue);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		// Classes are compared exactly, so an instance of a subclass is never equal to an instance
		// of this class.
		if (obj != null && obj.getClass() == this.getClass()) {
			WFRelationalConditionEvalImpl o = (WFRelationalConditionEvalImpl) obj;
			// The validation message and its labels are left out, so two conditions that differ
			// only in those fields compare equal.
			return Objects.equals(this.relationalOperator,o.relationalOperator) &&
				   Objects.equals(this.invertMatch,o.invertMatch)               &&
				   Objects.equals(this.leftValue,o.leftValue)                   &&
				   Objects.equals(this.rightValue,o.rightValue);
		} else {
			return false;
		}
	}
	
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer();
		s.append(super.toString()).append("\n");
		s.append("Operator : ").append(this.relationalOperator).append("\n");
		s.append("Invert match : ").append(this.invertMatch).append("\n");
		s.append("Left Value : ").append(this.leftValue).append("\n");
		s.append("Right Value : ").append(this.rightValue).append("\n");  	
		return s.toString();
		}
	
	@Override
	public int hashCode() {
		// This is a weighted sum over the same four fields that equals uses, so equal objects get
		// equal hashes. Null fields add 0; for example, with only the operator set to a hash h,
		// the result is 2h.
		return (this.relationalOperator != null ? this.relationalOperator.hashCode() *2 : 0) + 
		       (this.invertMatch != null        ? this.invertMatch.hashCode()        *3 : 0) + 
		       (this.leftValue != null          ? this.leftValue.hashCode()          *5 : 0) +
		       (this.rightValue != null         ? this.rightValue.hashCode()         *7 : 0);
	}
	 
	@Override
	public void clearAppProperties(boolean clearLabels) {
		// The read-only check runs before the superclass and either unit is touched, so nothing is
		// cleared until the check has passed.
		checkReadOnlyMode();
		super.clearAppProperties(clearLabels);
		if (this.leftValue != null)  this.leftValue.clearAppProperties(clearLabels);
		if (this.rightValue != null) this.rightValue.clearAppProperties(clearLabels);
	} 
	
	@Override
	public WFEvalType getEvalType() {
		return WFEvalType.relationalCondition;
	}

	@Override
	public WFRelationalOperatorType getRelationalOperator() {
		return relationalOperator;
	}

	@Override
	public void setRelationalOperator(WFRelationalOperatorType relationalOperator) {
		checkReadOnlyMode();
		this.relationalOperator = relationalOperator;
	}

	@Override
	public Boolean getInvertMatch() {
		return invertMatch;
	}

	@Override
	public void setInvertMatch(Boolean invert) {
		checkReadOnlyMode();
		this.invertMatch = invert;
	}

	@Override
	public IWFEvalUnit getLeftValue() {
		return leftValue;
	}

	@Override
	public void setLeftValue(IWFEvalUnit leftValue) {
		checkReadOnlyMode();
		this.leftValue = (AbstractWFEvalUnit)leftValue;
	}

	@Override
	public IWFEvalUnit getRightValue() {
		return rightValue;
	}

	@Override
	public void setRightValue(IWFEvalUnit rightValue) {
		checkReadOnlyMode();
		this.rightValue = (AbstractWFEvalUnit)rightValue;  
	}
	
	@Override
	public String getValidationMessage() {
		return validationMessage;
	}

	@Override
	public void setValidationMessage(String validationMessage) {
		checkReadOnlyMode();
		this.validationMessage = validationMessage;
	}

	@Override
	public String getValidationMessageLabel() {
		// The stored labels and the plain message are both handed to the inherited getUsersLabel,
		// which chooses the text that is returned.
		return getUsersLabel(validationMessageLabels,validationMessage);
	}
	
	@Override 	
	public List<ILabel> getValidationMessageLabels(){
		// Callers get a view they cannot modify, and a null list stays null rather than becoming
		// empty.
		return this.validationMessageLabels != null ? Collections.unmodifiableList(this.validationMessageLabels) : null;
	}
	
	@Override 	
	public void setValidationMessageLabels(List<ILabel> validationMessageLabels){
		checkReadOnlyMode();
		// The incoming list is copied, so later changes to the caller's list do not reach this
		// object, and null is kept as null.
		this.validationMessageLabels = validationMessageLabels != null ? new ArrayList<>(validationMessageLabels) : null;
	}
}
