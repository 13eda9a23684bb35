// Stand-in for the platform's link display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class LinkType extends AbstractDisplayType {

    public LinkType(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }
}
