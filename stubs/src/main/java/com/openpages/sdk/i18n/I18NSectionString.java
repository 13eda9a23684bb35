// Stand-in for the platform's localized name of a profile section.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NSectionString extends I18NObjectString {

    private final String name;

    public I18NSectionString(ObjectId objectId, String name) {
        super(objectId);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
