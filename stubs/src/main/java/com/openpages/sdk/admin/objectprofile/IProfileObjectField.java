// Stand-in for the platform's field of an object type in a profile.
package com.openpages.sdk.admin.objectprofile;

import com.openpages.sdk.admin.displaytype.IDisplayType;

public interface IProfileObjectField {

    ProfileFieldId getFieldId();

    IDisplayType getDisplayType();
}
