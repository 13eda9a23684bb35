// Stand-in for the platform's SimpleCondition: compares an attribute with one value by a relational operator.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.BundleType;
import com.openpages.sdk.metadata.ContentType;
import com.openpages.sdk.metadata.ContentTypeId;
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

    /**
     * The Name field also compares as lists show it, without the extension (as ResourceSummary.getName(false)); LIKE and
     * NOT LIKE compare only the name as shown, which keeps its extension on an object of a file type.
     */
    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        boolean result = ConditionEvaluator.compare(actual, getOperator(), value, compareAsCaseInsensitive);
        String name = actual instanceof String ? (String) actual : null;
        if (name == null || name.lastIndexOf('.') <= 0 || !isNameField() || Boolean.TRUE.equals(source.valueOf("isFolder"))) {
            return result;
        }
        boolean shown = ConditionEvaluator.compare(name.substring(0, name.lastIndexOf('.')), getOperator(), value, compareAsCaseInsensitive);
        if (getOperator() == 7 || getOperator() == 11) {
            Object type = source.valueOf("contentTypeId");
            ContentType contentType = type instanceof ContentTypeId ? MetadataCache.getContentType((ContentTypeId) type) : null;
            return contentType != null && contentType.getType() == 1 ? result : shown;
        }
        return getOperator() == 2 ? result && shown : result || shown;
    }

    private boolean isNameField() {
        BundleType systemFields = MetadataCache.getBundleType("System Fields");
        PropertyType name = systemFields == null ? null : systemFields.getPropertyType("Name");
        return name != null && name.getPropertyTypeId().equals(getAttribute());
    }
}
