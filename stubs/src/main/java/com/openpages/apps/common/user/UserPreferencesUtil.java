// Stand-in for the platform web layer's user preferences: values the pages keep per user.
package com.openpages.apps.common.user;

import javax.servlet.http.HttpServletRequest;

public class UserPreferencesUtil {

    public static String getStringValue(String key, HttpServletRequest request) {
        return null;
    }
}
