/*
 * Contract for one alert setting: its criteria, alert type, label, display labels and optional
 * custom rule, each with a getter and setter. AIAlertImpl implements it.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.ibm.openpages.api.metadata.ILabel;

import java.util.List;

public interface IAIAlert {

	AIAlertCriteria getCriteria();
	void setCriteria(AIAlertCriteria criteria);
	
	AIAlertType getType();
	void setType(AIAlertType errorType);
	
	String getLabel();
	void setLabel(String label);
	
	List<ILabel> getDisplayLabels();
    void setDisplayLabels(final List<ILabel> displayLabels);
	
	IAICustomAlert getCustomAlert();
	void setCustomAlert(IAICustomAlert customAlert);
}
