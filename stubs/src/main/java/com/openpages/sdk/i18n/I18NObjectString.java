// Stand-in for the platform's localized object string: the label of one object (type, field, value, view...).
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ObjectId;

import java.io.Serializable;

public class I18NObjectString implements Serializable {

    private final ObjectId objectId;

    public I18NObjectString(ObjectId objectId) {
        this.objectId = objectId;
    }

    public ObjectId getObjectId() {
        return objectId;
    }
}
