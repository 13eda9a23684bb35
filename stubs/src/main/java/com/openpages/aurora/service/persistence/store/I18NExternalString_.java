// Stand-in for the platform's I18NExternalString_ store row: an application text by key id, key and locale.
package com.openpages.aurora.service.persistence.store;

import com.openpages.aurora.service.persistence.PersistentObject;
import com.openpages.sdk.common.ObjectId;
import com.openpages.sdk.i18n.KeyId;

public class I18NExternalString_ extends PersistentObject {

    @Override
    protected String getIdAttribute() {
        return "stringId";
    }

    @Override
    protected Class<ObjectId> getIdClass() {
        return ObjectId.class;
    }

    public KeyId getKeyId() {
        return getId("keyId", KeyId.class);
    }

    public String getKey() {
        return getString("key");
    }

    public ObjectId getLocaleId() {
        return getId("localeId", ObjectId.class);
    }

    public String getValue() {
        return getString("value");
    }
}
