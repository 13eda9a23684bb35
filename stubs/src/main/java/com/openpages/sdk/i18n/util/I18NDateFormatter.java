// Stand-in for the platform's date formatter: java.text date formats for a locale (styles 1 short .. 4 full, -1 none).
package com.openpages.sdk.i18n.util;

import com.openpages.sdk.i18n.OpenpagesLocale;

import java.text.DateFormat;
import java.util.Date;

public class I18NDateFormatter {

    private final DateFormat format;

    private I18NDateFormatter(DateFormat format) {
        this.format = format;
    }

    public static I18NDateFormatter getInstance(OpenpagesLocale locale, int dateStyle, int timeStyle) {
        if (timeStyle < 0) {
            return new I18NDateFormatter(DateFormat.getDateInstance(style(dateStyle), locale.getJavaLocale()));
        }
        if (dateStyle < 0) {
            return new I18NDateFormatter(DateFormat.getTimeInstance(style(timeStyle), locale.getJavaLocale()));
        }
        return new I18NDateFormatter(DateFormat.getDateTimeInstance(style(dateStyle), style(timeStyle), locale.getJavaLocale()));
    }

    private static int style(int style) {
        switch (style) {
        case 2:
            return DateFormat.MEDIUM;
        case 3:
            return DateFormat.LONG;
        case 4:
            return DateFormat.FULL;
        default:
            return DateFormat.SHORT;
        }
    }

    public String format(Date date) {
        synchronized (format) {
            return format.format(date);
        }
    }
}
