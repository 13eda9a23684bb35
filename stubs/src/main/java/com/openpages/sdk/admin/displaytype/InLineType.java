// Stand-in for the platform's inline report display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class InLineType extends AbstractDisplayType {

    public InLineType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public int getHeight() {
        return number("height", 300);
    }
}
