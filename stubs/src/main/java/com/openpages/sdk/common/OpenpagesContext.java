// Stand-in for the platform's OpenpagesContext: the current thread's locale and access token.
package com.openpages.sdk.common;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.i18n.I18NLocaleCache;
import com.openpages.sdk.i18n.LocaleId;
import com.openpages.sdk.i18n.OpenpagesLocale;

public class OpenpagesContext {

    private static final ThreadLocal<OpenpagesContext> CONTEXT = ThreadLocal.withInitial(OpenpagesContext::new);

    private LocaleId localeId;
    private AuroraAccessToken token;

    public static OpenpagesContext getContext() {
        return CONTEXT.get();
    }

    public static void setLocaleId(LocaleId localeId) {
        CONTEXT.get().localeId = localeId;
    }

    public static void setToken(AuroraAccessToken token) {
        CONTEXT.get().token = token;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public OpenpagesLocale getLocale() {
        return localeId == null ? null : I18NLocaleCache.getLocale(localeId);
    }

    public AuroraAccessToken getToken() {
        return token;
    }
}
