// Stand-in for the platform's rich text display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class RichText extends AbstractDisplayType {

    public RichText(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public int getColumns() {
        return number("columns", 100);
    }

    /** 4 none, 8 pixels, 12 percent. */
    public int getColumnUnit() {
        return number("columnUnit", 12);
    }

    public int getRows() {
        return number("rows", 200);
    }

    public int getRowUnit() {
        return number("rowUnit", 8);
    }
}
