// Stand-in for the platform's reasons a view cannot be copied to another profile.
package com.openpages.sdk.admin.objectprofile;

public enum CopyProfileViewValidationErrorType {
    PROFILE_VIEW_EXISTS, PROFILE_OBJECT_TYPE_NOT_INCLUDED, FIELD_NOT_INCLUDED, ASSOCIATE_FILTER
}
