// Stand-in for the platform's localized field label (singular) and description (plural).
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

public class I18NPropertyTypeString extends I18NObjectString {

    private final String singularLabel;
    private final String pluralLabel;

    public I18NPropertyTypeString(ObjectId objectId, String singularLabel, String pluralLabel) {
        super(objectId);
        this.singularLabel = singularLabel;
        this.pluralLabel = pluralLabel;
    }

    public String getSingularLabel() {
        return singularLabel;
    }

    public String getPluralLabel() {
        return pluralLabel;
    }
}
