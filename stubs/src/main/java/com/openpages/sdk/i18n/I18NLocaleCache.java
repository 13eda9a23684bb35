// Stand-in for the platform's locale cache: the locales of the locales seed; the default comes from the settings.
package com.openpages.sdk.i18n;

import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.cache.SeedReader;
import com.openpages.sdk.common.ObjectId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class I18NLocaleCache {

    /** Seed lines: one locale code (e.g. en_US) per line. */
    static final String SEED = "i18n-locales.txt";

    static final String DEFAULT_LOCALE_SETTING = "/OpenPages/Platform/Globalization/Default Locale";

    private static List<OpenpagesLocale> locales;

    private I18NLocaleCache() {
    }

    static synchronized List<OpenpagesLocale> all() {
        if (locales == null) {
            List<OpenpagesLocale> loaded = new ArrayList<OpenpagesLocale>();
            for (String line : SeedReader.lines(SEED)) {
                loaded.add(new OpenpagesLocale(new LocaleId(ObjectId.next()), line.trim()));
            }
            locales = Collections.unmodifiableList(loaded);
        }
        return locales;
    }

    public static List<OpenpagesLocale> getLocales() {
        return all();
    }

    public static OpenpagesLocale getLocale(LocaleId localeId) {
        for (OpenpagesLocale locale : all()) {
            if (locale.getLocaleId().equals(localeId)) {
                return locale;
            }
        }
        throw new LocaleNotFoundException(String.valueOf(localeId));
    }

    public static OpenpagesLocale getLocale(String localeCode) {
        for (OpenpagesLocale locale : all()) {
            if (locale.getLocaleCode().equalsIgnoreCase(localeCode)) {
                return locale;
            }
        }
        throw new LocaleNotFoundException(localeCode);
    }

    public static OpenpagesLocale getDefaultLocale() {
        return getLocale(Registry.getStringValue(DEFAULT_LOCALE_SETTING, all().get(0).getLocaleCode()));
    }
}
