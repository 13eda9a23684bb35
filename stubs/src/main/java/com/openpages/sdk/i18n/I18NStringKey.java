// Stand-in for the platform's application string key: its name, category and default text.
package com.openpages.sdk.i18n;

import java.io.Serializable;

public class I18NStringKey implements Serializable {

    private KeyId keyId;
    private final String name;
    private final KeyCategoryId categoryId;
    private final String description;
    private final String keyValue;
    private final boolean userDefined;

    public I18NStringKey(String name, KeyCategoryId categoryId, String description, String keyValue, boolean userDefined) {
        this.name = name;
        this.categoryId = categoryId;
        this.description = description;
        this.keyValue = keyValue;
        this.userDefined = userDefined;
    }

    public KeyId getKeyId() {
        return keyId;
    }

    void setKeyId(KeyId keyId) {
        this.keyId = keyId;
    }

    public String getName() {
        return name;
    }

    public KeyCategoryId getCategoryId() {
        return categoryId;
    }

    /** The default text of the key. */
    public String getKeyValue() {
        return keyValue;
    }
}
