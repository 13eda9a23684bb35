// Stand-in for the platform's decimal number display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class DecimalType extends AbstractDisplayType {

    public DecimalType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
