// Stand-in for the platform's localized error message text.
package com.openpages.sdk.i18n;

import com.openpages.sdk.common.ErrorMessageId;

import java.io.Serializable;

public class I18NErrorString implements Serializable {

    private final ErrorMessageId errorMessageId;
    private final LocaleId localeId;
    private final String translatedString;

    public I18NErrorString(ErrorMessageId errorMessageId, LocaleId localeId, String translatedString) {
        this.errorMessageId = errorMessageId;
        this.localeId = localeId;
        this.translatedString = translatedString;
    }

    public ErrorMessageId getErrorMessageId() {
        return errorMessageId;
    }

    public LocaleId getLocaleId() {
        return localeId;
    }

    public String getTranslatedString() {
        return translatedString;
    }
}
