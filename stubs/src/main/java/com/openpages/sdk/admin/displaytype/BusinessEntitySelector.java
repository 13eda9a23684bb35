// Stand-in for the platform's business entity selector display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class BusinessEntitySelector extends AbstractDisplayType {

    public BusinessEntitySelector(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    /** The path, below the business entities' root folder, where selection starts ("/" for the root). */
    public String getRootNodeFullPath() {
        return text("rootNodeFullPath", "/");
    }

    public int getNoOfLevels() {
        return number("noOfLevels", 0);
    }
}
