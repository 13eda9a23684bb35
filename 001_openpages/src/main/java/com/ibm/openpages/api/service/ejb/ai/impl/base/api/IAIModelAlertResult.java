/*
 * Contract for the alert that a model result raised: a label, display labels and an alert type.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.ibm.openpages.api.metadata.ILabel;

import java.util.List;

/**
 * When Jackson must read JSON into this interface, it builds an AIModelAlertResultImpl.
 */
@JsonDeserialize(as = AIModelAlertResultImpl.class)
public interface IAIModelAlertResult {
	
	String getLabel();
	void setLabel(String Label);
	
	List<ILabel> getDisplayLabels();
	void setDisplayLabels(final List<ILabel> displayLabels);
	
	AIAlertType getType();
	void setType(AIAlertType type);
}
