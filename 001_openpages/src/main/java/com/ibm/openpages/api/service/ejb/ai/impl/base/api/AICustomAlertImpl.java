/*
 * Mutable, serializable bean describing a custom alert rule: the name of an output field, the
 * operator to apply and the number to compare that output against.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

import java.io.Serializable;
import java.math.BigDecimal;

public class AICustomAlertImpl implements Serializable, IAICustomAlert {

	private String outputFieldName;
	private AIAlertOperator operator;
	/**
	 * Held as a BigDecimal, so a threshold such as 0.1 is stored exactly rather than as a binary
	 * double.
	 */
	private BigDecimal valueToCompare;

	public AICustomAlertImpl() {
	}

	@Override
	public String getOutputFieldName() { return outputFieldName; }

	@Override
	public void setOutputFieldName(String outputFieldName) { this.outputFieldName = outputFieldName; }

	@Override
	public AIAlertOperator getOperator() { return operator; }

	@Override
	public void setOperator(AIAlertOperator operator) { this.operator = operator; }
	
	@Override
	public BigDecimal getValueToCompare() { return valueToCompare; }
	
	@Override
	public void setValueToCompare(BigDecimal valueToCompare) { this.valueToCompare = valueToCompare; }
}
