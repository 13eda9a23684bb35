package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.math.BigDecimal;

/**
 * Jackson reads this interface type as AICustomAlertImpl, so the JSON needs no type information.
 */
@JsonDeserialize(as = AICustomAlertImpl.class)
public interface IAICustomAlert {

	/**
	 * Name of the output that we will be comparing
	 */
	String getOutputFieldName();
	void setOutputFieldName(String outputFieldName);
	
	AIAlertOperator getOperator();
	void setOperator(AIAlertOperator operator);
	
	/**
	 * Value we will compare the output to
	 */
	BigDecimal getValueToCompare();
	void setValueToCompare(BigDecimal valueToCompare);
}
