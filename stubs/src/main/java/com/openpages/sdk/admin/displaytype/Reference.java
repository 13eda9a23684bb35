// Stand-in for the platform's reference display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class Reference extends AbstractDisplayType {

    public Reference(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
