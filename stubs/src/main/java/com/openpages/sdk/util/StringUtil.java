// Stand-in for the platform's StringUtil: small text helpers (blank tests, extensions, splitting, booleans).
package com.openpages.sdk.util;

import java.util.ArrayList;
import java.util.List;

public class StringUtil {

    /** True for a non-null text that is not blank. */
    public static boolean isGood(String text) {
        return text != null && !text.trim().isEmpty();
    }

    public static boolean isGood(Object value) {
        return value != null && isGood(value.toString());
    }

    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }

    /** True when the text is blank or is the default. */
    public static boolean isEmptyOrDefault(String text, String defaultText) {
        return isEmpty(text) || text.equals(defaultText);
    }

    /** The name without its extension: "a.txt" gives "a", "a" gives "a", null gives "". */
    public static String removeExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /** The parts of the text between the delimiter, trimmed; empty parts are left out. */
    public static List<String> split(String text, String delimiter) {
        List<String> parts = new ArrayList<String>();
        if (text == null) {
            return parts;
        }
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf(delimiter, start);
            if (end < 0) {
                end = text.length();
            }
            String part = text.substring(start, end).trim();
            if (!part.isEmpty()) {
                parts.add(part);
            }
            start = end + delimiter.length();
        }
        return parts;
    }

    public static boolean stringToBoolean(String text) {
        return stringToBoolean(text, false);
    }

    /** "true", "yes", "on" and "1" are true, "false", "no", "off" and "0" false (any case); else the default. */
    public static boolean stringToBoolean(String text, boolean defaultValue) {
        if (text == null) {
            return defaultValue;
        }
        String t = text.trim().toLowerCase();
        if (t.equals("true") || t.equals("yes") || t.equals("on") || t.equals("1")) {
            return true;
        }
        if (t.equals("false") || t.equals("no") || t.equals("off") || t.equals("0")) {
            return false;
        }
        return defaultValue;
    }
}
