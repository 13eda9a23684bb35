// Stand-in for the platform's LocaleNotFoundException: no locale has the given id or code (code -5501).
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.OpenpagesException;

import java.util.Collections;

public class LocaleNotFoundException extends OpenpagesException {

    public LocaleNotFoundException(String locale) {
        super(-5501L, Collections.singletonList(locale), null);
    }
}
