// Stand-in for the platform's localization cache: locales, object labels and error texts without a session.
package com.openpages.sdk.i18n;

import com.openpages.sdk.admin.ErrorMessageCache;
import com.openpages.sdk.common.ErrorMessageId;
import com.openpages.sdk.common.ObjectId;

import java.util.List;

public class I18NCache {

    private I18NCache() {
    }

    public static List<OpenpagesLocale> getLocales() {
        return I18NLocaleCache.getLocales();
    }

    public static OpenpagesLocale getLocale(LocaleId localeId) {
        return I18NLocaleCache.getLocale(localeId);
    }

    public static OpenpagesLocale getLocale(String localeCode) {
        return I18NLocaleCache.getLocale(localeCode);
    }

    public static OpenpagesLocale getDefaultLocale() {
        return I18NLocaleCache.getDefaultLocale();
    }

    /** The text of a key in a locale; null for an unknown key. */
    public static I18NApplicationString getApplicationString(String key, LocaleId localeId) {
        return I18NApplicationStringCache.getCache().getString(key, localeId);
    }

    public static I18NObjectString getObjectString(ObjectId objectId, LocaleId localeId) {
        // The locale argument is ignored in this stub, so every locale gets the same label; the
        // platform returns the label translated for the given locale.
        return I18NObjectStringCache.getCache().getObjectString(objectId);
    }

    public static I18NErrorString getErrorString(int errorCode, LocaleId localeId) {
        return getErrorString(new ErrorMessageId(errorCode), localeId);
    }

    public static I18NErrorString getErrorString(ErrorMessageId errorMessageId, LocaleId localeId) {
        return new I18NErrorString(errorMessageId, localeId,
                ErrorMessageCache.getMessage(errorMessageId).getExceptionText());
    }
}
