// Stand-in for the platform's ValidationUtil: size limits of large texts and the characters a file name cannot hold.
package com.openpages.aurora.util;

import com.openpages.sdk.admin.registry.Registry;

import java.nio.charset.StandardCharsets;

public class ValidationUtil {

    public static final char[] FILE_INVALID_CHARACTERS = { '\\', '/', ':', '*', '?', '"', '<', '>', '|' };

    /** The size of the text in UTF-8 bytes. */
    public static int getEncodedStringLength(String value) {
        return value == null ? 0 : value.getBytes(StandardCharsets.UTF_8).length;
    }

    /** Whether the text fits a large-text field: 32768 bytes for a field of length 1, else the repository's large-text maximum. */
    public static boolean isValidLargeTextSize(String value, int lengthQualifier) {
        int limit = lengthQualifier == 1 ? 32768
            : Registry.getIntValue("/OpenPages/Platform/Repository/Resource/Large Text/Maximum Size", 262144);
        return getEncodedStringLength(value) <= limit;
    }
}
