// Stand-in for the platform web layer's display names of users: fills the name format with the user's fields.
package com.openpages.apps.common.util;

import com.openpages.sdk.security.Actor;
import javax.servlet.http.HttpServletRequest;

public class DisplayNameGenerator {

    public static String generateDisplayName(Actor actor, String format, HttpServletRequest request) {
        return null;
    }

    public static String generateDisplayNameFromFieldValue(String userName, HttpServletRequest request) {
        return null;
    }
}
