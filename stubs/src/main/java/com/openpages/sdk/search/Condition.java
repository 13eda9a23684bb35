// Stand-in for the platform's search Condition: a test on one attribute of a resource (a resource property by name, or a field by property type id), negatable.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.PropertyTypeId;

import java.io.Serializable;

public abstract class Condition implements Serializable, Cloneable {

    private Object attribute;
    private int operator = 1;
    private boolean not;

    /** A resource property name ("fullPath", "contentTypeId", ...) or a field's PropertyTypeId. */
    public Object getAttribute() {
        return attribute;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setAttribute(PropertyTypeId attribute) {
        this.attribute = attribute;
    }

    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }

    public boolean getNot() {
        return not;
    }

    public void setNot(boolean not) {
        this.not = not;
    }

    /** Whether the condition holds for the value of its attribute (negation not applied). */
    abstract boolean test(Object value, ConditionEvaluator.Source source);
}
