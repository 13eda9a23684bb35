// Stand-in for the platform's IsEmptyCondition: holds when the attribute has no value.
package com.openpages.sdk.search;

import java.util.Collection;

public class IsEmptyCondition extends Condition {

    @Override
    boolean test(Object value, ConditionEvaluator.Source source) {
        return value == null || "".equals(value) || (value instanceof Collection && ((Collection<?>) value).isEmpty());
    }
}
