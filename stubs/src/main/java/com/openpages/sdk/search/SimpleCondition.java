// Stand-in for the platform's SimpleCondition: compares an attribute with one value by a relational operator.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.PropertyTypeId;

public class SimpleCondition extends Condition {

    private Object value;
    private boolean compareAsCaseInsensitive;

    public SimpleCondition() {
    }

    public SimpleCondition(PropertyTypeId attribute, int operator, Object value) {
        setAttribute(attribute);
        setOperator(operator);
        this.value = value;
    }

    public SimpleCondition(String attribute, int operator, Object value) {
        setAttribute(attribute);
        setOperator(operator);
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public boolean getCompareAsCaseInsensitive() {
        return compareAsCaseInsensitive;
    }

    public void setCompareAsCaseInsensitive(boolean compareAsCaseInsensitive) {
        this.compareAsCaseInsensitive = compareAsCaseInsensitive;
    }

    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        return ConditionEvaluator.compare(actual, getOperator(), value, compareAsCaseInsensitive);
    }
}
