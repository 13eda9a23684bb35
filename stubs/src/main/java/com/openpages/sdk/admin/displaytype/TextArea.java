// Stand-in for the platform's multi line text display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class TextArea extends AbstractDisplayType {

    public TextArea(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public int getColumns() {
        return number("columns", 60);
    }

    public int getRows() {
        return number("rows", 5);
    }
}
