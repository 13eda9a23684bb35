/*
 * Kinds of alert that a model result can carry, with NONE meaning no alert.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

public enum AIAlertType {
	WARNING,
	SUCCESS,
	INFORMATIONAL,
	NONE;
}
