// Stand-in for the platform's view copy problem: why a view cannot be copied into a target profile.
package com.openpages.sdk.admin.objectprofile;

import java.io.Serializable;

public class CopyProfileViewValidationError implements Serializable {

    private final CopyProfileViewValidationErrorType errorType;
    private final String objectTypeName;
    private final String viewName;
    private final String viewTypeName;
    private final String fieldName;
    private final String filterName;

    public CopyProfileViewValidationError(CopyProfileViewValidationErrorType errorType, String objectTypeName,
            String viewName, String viewTypeName, String fieldName, String filterName) {
        this.errorType = errorType;
        this.objectTypeName = objectTypeName;
        this.viewName = viewName;
        this.viewTypeName = viewTypeName;
        this.fieldName = fieldName;
        this.filterName = filterName;
    }

    public CopyProfileViewValidationErrorType getErrorType() {
        return errorType;
    }

    public String getObjectTypeName() {
        return objectTypeName;
    }

    public String getViewName() {
        return viewName;
    }

    public String getViewTypeName() {
        return viewTypeName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getFilterName() {
        return filterName;
    }
}
