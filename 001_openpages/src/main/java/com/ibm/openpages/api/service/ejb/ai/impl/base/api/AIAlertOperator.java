/*
 * Maps each comparison operator to its symbol, so that a symbol string can be turned back into a
 * constant.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

public enum AIAlertOperator {
	EQUALS("="),
	GREATER_THAN_OR_EQUAL(">="),
	LESS_THAN_OR_EQUAL("<=");
	
	private String operator;

    AIAlertOperator(final String operator) {
        this.operator = operator;
    }

    /**
     * Scans the constants in declaration order and returns the first whose symbol matches,
     * ignoring case. For example ">=" gives GREATER_THAN_OR_EQUAL. An unknown symbol gives null,
     * and so does a null argument, because equalsIgnoreCase returns false for null.
     */
    public static AIAlertOperator find(final String operator) {
        for (final AIAlertOperator operatorType : AIAlertOperator.values()) {
            if (operatorType.operator .equalsIgnoreCase(operator)) {
                return operatorType;
            }
        }
        return null;
    }
}
