// Stand-in for the platform's FolderPathCondition: a test on the folder part of a resource's path.
package com.openpages.sdk.search;

import com.openpages.sdk.metadata.PropertyTypeId;

public class FolderPathCondition extends SimpleCondition {

    private final boolean selfContained;

    /** With selfContained, the object's own folder (named after it) is left out of the path tested. */
    public FolderPathCondition(PropertyTypeId attribute, int operator, Object value, boolean selfContained) {
        super(attribute, operator, value);
        this.selfContained = selfContained;
    }

    @Override
    boolean test(Object actual, ConditionEvaluator.Source source) {
        String path = actual == null ? null : actual.toString();
        if (path != null) {
            int slash = path.lastIndexOf('/');
            path = slash > 0 ? path.substring(0, slash) : "/";
            if (selfContained && path.lastIndexOf('/') > 0) {
                path = path.substring(0, path.lastIndexOf('/'));
            }
        }
        return super.test(path, source);
    }
}
