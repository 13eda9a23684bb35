// Stand-in for the platform's FieldConditionGroup: lifecycle conditions joined by AND or OR, with the error message to show when they fail.
package com.openpages.sdk.trigger.grc;

import java.util.List;

public class FieldConditionGroup implements IConditionType {

    private final String operation;
    private final List<IConditionType> conditions;
    private final String errorMessageKey;
    private final String errorMessageParams;

    FieldConditionGroup(String operation, List<IConditionType> conditions, String errorMessageKey, String errorMessageParams) {
        this.operation = operation;
        this.conditions = conditions;
        this.errorMessageKey = errorMessageKey;
        this.errorMessageParams = errorMessageParams;
    }

    public int getConditionType() {
        return 1;
    }

    public String getOperation() {
        return operation;
    }

    public List<IConditionType> getConditions() {
        return conditions;
    }

    public String getErrorMessageKey() {
        return errorMessageKey;
    }

    /** The comma-separated names of the fields whose values fill the error message. */
    public String getErrorMessageParams() {
        return errorMessageParams;
    }
}
