// Stand-in for the platform's FieldCondition: one lifecycle condition on a field of the object (or of its one parent or child of a type).
package com.openpages.sdk.trigger.grc;

public class FieldCondition implements IConditionType {

    public enum ConditionOperator {
        OPERATOR_EQUAL_TO("="),
        OPERATOR_NOT_EQUAL_TO("!="),
        OPERATOR_LESS_THAN("<"),
        OPERATOR_LESS_THAN_EQUAL_TO("<="),
        OPERATOR_GREATER_THAN(">"),
        OPERATOR_GREATER_THAN_EQUAL_TO(">=");

        private final String symbol;

        ConditionOperator(String symbol) {
            this.symbol = symbol;
        }

        static ConditionOperator of(String symbol) {
            for (ConditionOperator operator : values()) {
                if (operator.symbol.equals(symbol)) {
                    return operator;
                }
            }
            throw new IllegalArgumentException("Unknown condition operator " + symbol);
        }
    }

    private final BaseFieldSetter fieldInfo;
    private final ConditionOperator operator;
    private final String objectName;
    private final boolean parent;
    private final boolean defaultCondition;

    FieldCondition(BaseFieldSetter fieldInfo, ConditionOperator operator, String objectName, boolean parent,
            boolean defaultCondition) {
        this.fieldInfo = fieldInfo;
        this.operator = operator;
        this.objectName = objectName;
        this.parent = parent;
        this.defaultCondition = defaultCondition;
    }

    public int getConditionType() {
        return 2;
    }

    public BaseFieldSetter getFieldInfo() {
        return fieldInfo;
    }

    public ConditionOperator getOperator() {
        return operator;
    }

    /** The type of the related object the field is read from; empty for the object itself. */
    public String getObjectName() {
        return objectName;
    }

    public boolean isParent() {
        return parent;
    }

    /** A default condition passes when there is no related object to read the field from. */
    public boolean isDefaultCondition() {
        return defaultCondition;
    }
}
