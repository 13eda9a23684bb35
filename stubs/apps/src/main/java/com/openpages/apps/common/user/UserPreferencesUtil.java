// Stand-in for the platform web layer's user preferences: text values the pages keep per user ("Recently Used/..."), in memory for the server's life.
package com.openpages.apps.common.user;

import com.openpages.apps.common.util.HttpContext;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;

public class UserPreferencesUtil {

    private static final Map<String, Map<String, String>> PREFERENCES = new ConcurrentHashMap<String, Map<String, String>>();

    /** A key with or without its leading "/" names the same preference. */
    private static String key(String key) {
        return key.startsWith("/") ? key.substring(1) : key;
    }

    private static Map<String, String> of(HttpServletRequest request) {
        return PREFERENCES.computeIfAbsent(HttpContext.getUserName(request), k -> new ConcurrentHashMap<String, String>());
    }

    /** The signed-in user's value; null when none was kept. */
    public static String getStringValue(String key, HttpServletRequest request) {
        return of(request).get(key(key));
    }

    /** Keeps the signed-in user's value (null removes it). */
    public static void setStringValue(String key, String value, HttpServletRequest request) {
        if (value == null) {
            of(request).remove(key(key));
        }
        else {
            of(request).put(key(key), value);
        }
    }
}
