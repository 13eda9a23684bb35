// Stand-in for the platform's locale: its id and code (e.g. en_US) with the matching Java locale.
package com.openpages.sdk.i18n;

import java.io.Serializable;
import java.util.Locale;

public class OpenpagesLocale implements Serializable {

    private final LocaleId localeId;
    private final String localeCode;

    public OpenpagesLocale(LocaleId localeId, String localeCode) {
        this.localeId = localeId;
        this.localeCode = localeCode;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public String getIsoLanguageCode() {
        int at = localeCode.indexOf('_');
        return at < 0 ? localeCode : localeCode.substring(0, at);
    }

    public String getIsoTerritoryCode() {
        int at = localeCode.indexOf('_');
        return at < 0 ? "" : localeCode.substring(at + 1);
    }

    public Locale getJavaLocale() {
        return new Locale(getIsoLanguageCode(), getIsoTerritoryCode());
    }

    @Override
    public String toString() {
        return localeCode;
    }
}
