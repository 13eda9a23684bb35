// Stand-in for the platform's localized label of an enumeration value.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NEnumValString extends I18NObjectString {

    private final String label;

    public I18NEnumValString(ObjectId objectId, String label) {
        super(objectId);
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
