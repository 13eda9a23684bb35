// Stand-in for the platform's SimpleCondition: compares an attribute with one value by a relational operator.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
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

    /** The Name field also compares as lists show it, without the extension (as ResourceSummary.getName(false)). */
    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        boolean result = ConditionEvaluator.compare(actual, getOperator(), value, compareAsCaseInsensitive);
        String name = actual instanceof String ? (String) actual : null;
        if (name == null || name.lastIndexOf('.') <= 0 || !isNameField() || Boolean.TRUE.equals(source.valueOf("isFolder"))) {
            return result;
        }
        boolean shown = ConditionEvaluator.compare(name.substring(0, name.lastIndexOf('.')), getOperator(), value, compareAsCaseInsensitive);
        return getOperator() == 2 || getOperator() == 11 ? result && shown : result || shown;
    }

    private boolean isNameField() {
        BundleType systemFields = MetadataCache.getBundleType("System Fields");
        PropertyType name = systemFields == null ? null : systemFields.getPropertyType("Name");
        return name != null && name.getPropertyTypeId().equals(getAttribute());
    }
}
