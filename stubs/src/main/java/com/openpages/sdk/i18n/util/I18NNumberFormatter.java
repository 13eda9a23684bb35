// Stand-in for the platform's number formatter: java.text number formats for a locale (1 integer, 2 decimal).
package com.openpages.sdk.i18n.util;

import com.openpages.sdk.i18n.OpenpagesLocale;

import java.text.NumberFormat;

public class I18NNumberFormatter {

    private final NumberFormat format;

    private I18NNumberFormatter(NumberFormat format) {
        this.format = format;
    }

    public static I18NNumberFormatter getInstance(OpenpagesLocale locale, int type) {
        return new I18NNumberFormatter(type == 1 ? NumberFormat.getIntegerInstance(locale.getJavaLocale())
                : NumberFormat.getNumberInstance(locale.getJavaLocale()));
    }

    public String format(Number number) {
        synchronized (format) {
            return format.format(number);
        }
    }

    public String format(long number) {
        synchronized (format) {
            return format.format(number);
        }
    }

    public int getMaximumFractionDigits() {
        return format.getMaximumFractionDigits();
    }
}
