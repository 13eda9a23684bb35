// Stand-in for the platform's MultiValueCondition: holds when the attribute has one of a list of values (for enumerations, optionally their child values too).
package com.openpages.sdk.search;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MultiValueCondition extends Condition {

    private final List<Object> values = new ArrayList<Object>();
    private boolean includeChildValues;

    public MultiValueCondition() {
        setOperator(9);
    }

    public void addValue(Object value) {
        values.add(value);
    }

    public List<Object> getValues() {
        return values;
    }

    public void setIncludeChildValues(boolean includeChildValues) {
        this.includeChildValues = includeChildValues;
    }

    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        if (actual instanceof Collection) {
            for (Object one : (Collection<?>) actual) {
                if (test(one, source)) {
                    return true;
                }
            }
            return false;
        }
        for (Object value : values) {
            if (ConditionEvaluator.compare(actual, 1, value, false)) {
                return true;
            }
            if (includeChildValues && source != null && source.isChildValue(getAttribute(), actual, value)) {
                return true;
            }
        }
        return false;
    }
}
