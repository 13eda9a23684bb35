/*
 * Holds one alert setting as a mutable, serializable bean: the criteria that trigger it, the type
 * it shows, a label, a list of display labels and an optional custom rule. Each accessor reads or
 * writes its field directly, with no checks and no copying, so a list passed to setDisplayLabels
 * is the same list that getDisplayLabels later returns.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.ibm.openpages.api.metadata.ILabel;
import com.ibm.openpages.api.service.local.metadata.LabelImpl;

import java.io.Serializable;
import java.util.List;

public class AIAlertImpl implements Serializable, IAIAlert {

	private AIAlertCriteria criteria;
	private AIAlertType type;
	private String label;
	/**
	 * Jackson reads and writes each list element as LabelImpl, because ILabel is an interface and
	 * cannot be built from JSON on its own.
	 */
	@JsonDeserialize(contentAs = LabelImpl.class)
	@JsonSerialize(contentAs = LabelImpl.class)
	private List<ILabel>		         displayLabels;	
	/**
	 * Stays null unless setCustomAlert is called; nothing in this class fills it from the
	 * criteria.
	 */
	private IAICustomAlert customAlert;

	public AIAlertImpl() {
	}

	@Override
	public AIAlertCriteria getCriteria() { return criteria;	}

	@Override
	public void setCriteria(AIAlertCriteria criteria) {	this.criteria = criteria; }

	@Override
	public AIAlertType getType() { return type; }

	@Override
	public void setType(AIAlertType type) {	this.type = type; }

	@Override
	public String getLabel() { return label; }

	@Override
	public void setLabel(String label) { this.label = label; }
	
	@Override
	public List<ILabel> getDisplayLabels() {
		return displayLabels;
	}
	
    @Override
    public void setDisplayLabels(final List<ILabel> displayLabels) {
        this.displayLabels = displayLabels;
    }

	@Override
	public IAICustomAlert getCustomAlert() { return customAlert; }
	
	@Override
	public void setCustomAlert(IAICustomAlert customAlert) { this.customAlert = customAlert; }
}
