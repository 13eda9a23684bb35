// Stand-in for the platform's yes/no display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class BooleanType extends AbstractDisplayType {

    public BooleanType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
