// Stand-in for the platform's DateUtil: a date to text and back, to the millisecond.
package com.openpages.aurora.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static String dateToString(Date date) {
        return date == null ? null : new SimpleDateFormat(FORMAT).format(date);
    }

    public static Date stringToDate(String text) {
        try {
            return text == null ? null : new SimpleDateFormat(FORMAT).parse(text);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException("Not a date: " + text, e);
        }
    }
}
