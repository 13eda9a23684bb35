// Stand-in for the platform's single line text display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class Text extends AbstractDisplayType {

    public Text(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public int getColumns() {
        return number("columns", 40);
    }

    public int getMaxLength() {
        return number("maxLength", 4000);
    }
}
