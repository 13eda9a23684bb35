// Stand-in for the platform's integer display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class IntegerType extends AbstractDisplayType {

    public IntegerType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
