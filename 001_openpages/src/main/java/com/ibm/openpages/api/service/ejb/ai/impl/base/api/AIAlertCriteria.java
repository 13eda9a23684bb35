/*
 * Names the three conditions that can trigger an alert, one of them custom.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

public enum AIAlertCriteria {
	NO_MODEL_OUTPUT,
	ONE_OR_MORE_MODEL_OUTPUTS,
	CUSTOM;
}
