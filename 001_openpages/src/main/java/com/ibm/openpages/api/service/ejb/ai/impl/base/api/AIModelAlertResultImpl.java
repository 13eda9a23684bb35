/*
 * Holds the alert that a model result raised: a label, a list of display labels and an alert type.
 * IAIModelAlertResult names this class as its Jackson deserialization target, so JSON read as that
 * interface lands here. The accessors store and return values as given.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;

import java.util.List;

public class AIModelAlertResultImpl implements IAIModelAlertResult {

	/**
	 * The field is spelled Label with a capital letter, and the getter and setter use it under
	 * that name.
	 */
	private String			             Label;
	/**
	 * Each list element is read and written as LabelImpl, because ILabel is an interface.
	 */
	@JsonDeserialize(contentAs = LabelImpl.class)
	@JsonSerialize(contentAs = LabelImpl.class)
	private List<ILabel>		         displayLabels;
	private AIAlertType 				 type;
	
	public AIModelAlertResultImpl() {}

	@Override
	public String getLabel() { return Label; }

	@Override
	public void setLabel(String Label) { this.Label = Label; }
	
	@Override
	public List<ILabel> getDisplayLabels() { return displayLabels; }
	
	@Override
	public void setDisplayLabels(List<ILabel> displayLabels) { this.displayLabels = displayLabels; }

	@Override
	public AIAlertType getType() { return type; }

	@Override
	public void setType(AIAlertType errorType) { this.type = errorType; }

	/**
	 * Builds a one-line debug form of all three fields, in the form
	 * AIModelAlertResultImpl{Label='x', displayLabels=[...], type=WARNING}. A null field prints as
	 * null.
	 */
	@Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("AIModelAlertResultImpl{");
        sb.append("Label='").append(Label).append('\'');
        sb.append(", displayLabels=").append(displayLabels);
        sb.append(", type=").append(type);
        sb.append('}');
        return sb.toString();
    }
}
