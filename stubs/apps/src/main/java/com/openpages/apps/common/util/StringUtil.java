// Stand-in for the platform web layer's string helpers: tests, splits and conversions of request strings.
package com.openpages.apps.common.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;

import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.EnumValId;
import com.openpages.sdk.repository.ResourceId;

public class StringUtil {

    /** True when the string is not null and not blank. */
    public static boolean isGood(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean isGoodAndTrue(String value) {
        return isGood(value) && Boolean.parseBoolean(value.trim());
    }

    public static boolean isInteger(String value) {
        if (!isGood(value)) {
            return false;
        }
        try {
            Integer.parseInt(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static boolean isLong(String value) {
        if (!isGood(value)) {
            return false;
        }
        try {
            Long.parseLong(value.trim());
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /** Splits on any of the delimiter characters, trimming each token and dropping empty ones. */
    public static ArrayList<String> split(String value, String delimiters) {
        ArrayList<String> result = new ArrayList<String>();
        if (value == null) {
            return result;
        }
        StringTokenizer tokens = new StringTokenizer(value, delimiters);
        while (tokens.hasMoreTokens()) {
            String token = tokens.nextToken().trim();
            if (token.length() > 0) {
                result.add(token);
            }
        }
        return result;
    }

    /** Number of times the token occurs in the text. */
    public static int countToken(String token, String text) {
        if (text == null || token == null || token.isEmpty()) {
            return 0;
        }
        int count = 0;
        int at = text.indexOf(token);
        while (at >= 0) {
            count++;
            at = text.indexOf(token, at + token.length());
        }
        return count;
    }

    /** The extension from the last dot on, with the dot (".txt"); "" when there is none. */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    /** The name without its extension. */
    public static String removeExtension(String name) {
        if (name == null) {
            return null;
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    public static String formatMessage(String pattern, Object[] args) {
        if (pattern == null) {
            return null;
        }
        return MessageFormat.format(pattern.replace("'", "''"), args == null ? new Object[0] : args);
    }

    /** Turns a JSON object text into the form a dojo-props attribute takes: no outer braces, single quotes. */
    public static String convertJsonStringForDojoProps(String json) {
        if (json == null) {
            return null;
        }
        String text = json.trim();
        if (text.startsWith("{") && text.endsWith("}")) {
            text = text.substring(1, text.length() - 1);
        }
        return text.replace("\"", "'");
    }

    public static ResourceId stringToResourceId(String value) {
        return isLong(value) ? new ResourceId(Long.parseLong(value.trim())) : null;
    }

    public static ContentTypeId stringToContentTypeId(String value) {
        return isLong(value) ? new ContentTypeId(Long.parseLong(value.trim())) : null;
    }

    public static EnumValId stringToEnumValId(String value) {
        return isLong(value) ? new EnumValId(Long.parseLong(value.trim())) : null;
    }
}
