// Stand-in for the platform's enumeration (single or multiple values) display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class EnumeratedString extends AbstractDisplayType {

    public EnumeratedString(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
