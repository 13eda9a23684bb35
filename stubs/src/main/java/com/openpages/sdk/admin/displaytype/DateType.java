// Stand-in for the platform's date display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class DateType extends AbstractDisplayType {

    public DateType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
