// Stand-in for the platform's InCondition: the attribute is one of the listed values; a multi-valued text field matches when one of its values is listed.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.MetadataCache;
import com.openpages.sdk.metadata.PropertyType;
import com.openpages.sdk.metadata.PropertyTypeId;

public class InCondition extends MultiValueCondition {

    /** Parts the values a multi-valued text field keeps in its stored text. */
    public static final String VALUE_SEPARATOR = "\n";

    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        PropertyType type = getAttribute() instanceof PropertyTypeId ? MetadataCache.getPropertyType((PropertyTypeId) getAttribute()) : null;
        if (actual instanceof String && type != null && type.getIsMultiValued() && type.getDataType() == 3) {
            for (String one : ((String) actual).split(VALUE_SEPARATOR)) {
                if (super.test(one, source)) {
                    return true;
                }
            }
            return false;
        }
        return super.test(actual, source);
    }
}
