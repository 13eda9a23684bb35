// Stand-in for the platform's localization service: application strings, locales, object labels and error texts.
package com.openpages.sdk.i18n;

import com.openpages.sdk.OpenpagesSession;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;

import java.util.List;

public class I18NService {

    private final OpenpagesSession session;

    public I18NService(OpenpagesSession session) {
        this.session = session;
    }

    /** The text of a key in a locale; null for an unknown key. */
    public I18NApplicationString getApplicationString(String key, LocaleId localeId) {
        return I18NApplicationStringCache.getCache().getString(key, localeId);
    }

    public I18NApplicationString getApplicationString(KeyId keyId, LocaleId localeId) {
        I18NStringKey key = I18NApplicationStringKeyCache.getKey(keyId);
        return key == null ? null : getApplicationString(key.getName(), localeId);
    }

    public I18NApplicationString getNonCachedApplicationString(String key, LocaleId localeId) {
        // This stub reads through the same cache as getApplicationString, whereas the platform's
        // non-cached call bypasses the application string cache.
        return getApplicationString(key, localeId);
    }

    public List<I18NApplicationString> getApplicationStrings(I18NOptions options) {
        return I18NApplicationStringCache.getCache().getStrings(options);
    }

    public I18NStringKey getKey(String name) {
        return I18NApplicationStringKeyCache.getKey(name);
    }

    public KeyCategory getKeyCategory(String name) {
        return I18NApplicationStringKeyCache.getCategory(name);
    }

    public KeyCategory getKeyCategory(KeyCategoryId categoryId) {
        return I18NApplicationStringKeyCache.getCategory(categoryId);
    }

    public void putKeys(List<I18NStringKey> keys) {
        I18NApplicationStringCache.getCache().putKeys(keys);
    }

    public void updateStrings(List<I18NApplicationString> strings) {
        I18NApplicationStringCache.getCache().updateStrings(strings);
    }

    public OpenpagesLocale getDefaultLocale() {
        return I18NLocaleCache.getDefaultLocale();
    }

    public OpenpagesLocale getLocale(LocaleId localeId) {
        return I18NLocaleCache.getLocale(localeId);
    }

    public OpenpagesLocale getLocale(String localeCode) {
        return I18NLocaleCache.getLocale(localeCode);
    }

    public List<OpenpagesLocale> getLocales(I18NOptions options) {
        return I18NLocaleCache.getLocales();
    }

    public I18NObjectString getObjectString(ObjectId objectId, LocaleId localeId) {
        return I18NCache.getObjectString(objectId, localeId);
    }

    public I18NErrorString getErrorString(int errorCode, LocaleId localeId) {
        return I18NCache.getErrorString(errorCode, localeId);
    }

    public I18NErrorString getErrorString(ErrorMessageId errorMessageId, LocaleId localeId) {
        return I18NCache.getErrorString(errorMessageId, localeId);
    }
}
