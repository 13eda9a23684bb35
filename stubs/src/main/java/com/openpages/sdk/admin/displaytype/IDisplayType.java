// Stand-in for the platform's display type of a profile field.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

public interface IDisplayType {

    ObjectId getDisplayTypeId();
}
