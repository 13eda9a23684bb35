// Stand-in for the platform's JSONUtil: typed reads of a JSON object's members (absent = null).
package com.openpages.aurora.util;

import com.ibm.json.java.JSONObject;

/**
 * Reads a member as a Boolean, Integer or String, converting from its text form, and gives null
 * when the member is absent.
 */
public class JSONUtil {

    public static Boolean getBoolean(String key, JSONObject object) {
        Object value = object.get(key);
        return value == null ? null : value instanceof Boolean ? (Boolean) value : Boolean.valueOf(value.toString());
    }

    public static Integer getInteger(String key, JSONObject object) {
        Object value = object.get(key);
        return value == null ? null
            : value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
    }

    public static String getString(String key, JSONObject object) {
        Object value = object.get(key);
        return value == null ? null : value.toString();
    }
}
