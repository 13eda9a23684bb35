// Stand-in for the platform's localized name of a filter (query definition).
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NQueryDefinitionString extends I18NObjectString {

    private final String name;

    public I18NQueryDefinitionString(ObjectId objectId, String name) {
        super(objectId);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
