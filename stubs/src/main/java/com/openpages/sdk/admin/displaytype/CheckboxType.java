// Stand-in for the platform's check box display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class CheckboxType extends AbstractDisplayType {

    public CheckboxType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
