// Stand-in for the platform's aurora StringUtil: small string tests and conversions.
package com.openpages.aurora.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /** Not null and not only white space. */
    public static boolean isGood(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** Empty, or the given default value. */
    public static boolean isEmptyOrDefault(String value, String defaultValue) {
        return !isGood(value) || value.trim().equals(defaultValue);
    }

    /** "true" or "false" in any letter case; anything else (or nothing) gives the default. */
    public static boolean stringToBoolean(String value, boolean defaultValue) {
        if (value != null && value.trim().equalsIgnoreCase("true")) {
            return true;
        }
        if (value != null && value.trim().equalsIgnoreCase("false")) {
            return false;
        }
        return defaultValue;
    }

    /** The parts between the separators (the separator taken literally). */
    public static List<String> split(String value, String separator) {
        List<String> parts = new ArrayList<String>();
        int start = 0;
        int next;
        while ((next = value.indexOf(separator, start)) >= 0) {
            parts.add(value.substring(start, next));
            start = next + separator.length();
        }
        parts.add(value.substring(start));
        return parts;
    }

    /** The name without its last ".extension". */
    public static String removeExtension(String name) {
        int dot = name == null ? -1 : name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
}
