// Stand-in for the platform's application string: the text of one key in one locale.
package com.openpages.sdk.i18n;

import java.io.Serializable;

public class I18NApplicationString implements Serializable, Cloneable {

    private final KeyId keyId;
    private final String key;
    private final KeyCategoryId categoryId;
    private final LocaleId localeId;
    private String translatedString;
    private String translatedStringAlt;
    private boolean overridenByUser;

    public I18NApplicationString(KeyId keyId, String key, KeyCategoryId categoryId, LocaleId localeId, String translatedString) {
        this.keyId = keyId;
        this.key = key;
        this.categoryId = categoryId;
        this.localeId = localeId;
        this.translatedString = translatedString;
    }

    public KeyId getKeyId() {
        return keyId;
    }

    public String getKey() {
        return key;
    }

    public KeyCategoryId getCategoryId() {
        return categoryId;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public String getTranslatedString() {
        return translatedString;
    }

    public void setTranslatedString(String translatedString) {
        this.translatedString = translatedString;
    }

    /** The draft text of the key, if any. */
    public String getTranslatedStringAlt() {
        return translatedStringAlt;
    }

    public void setTranslatedStringAlt(String translatedStringAlt) {
        this.translatedStringAlt = translatedStringAlt;
    }

    public boolean getIsOverridenByUser() {
        return overridenByUser;
    }

    public void setIsOverridenByUser(boolean overridenByUser) {
        this.overridenByUser = overridenByUser;
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
