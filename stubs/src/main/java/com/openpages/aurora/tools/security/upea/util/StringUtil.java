// Stand-in for the platform's security tool StringUtil: the emptiness test of a text.
package com.openpages.aurora.tools.security.upea.util;

public class StringUtil {

    /** Null, or only white space. */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
