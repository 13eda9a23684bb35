// Stand-in for the platform's Base64Util: bytes to Base64 text and back (hands on to java.util.Base64).
package com.openpages.aurora.service.util;

import java.util.Base64;

public class Base64Util {

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }
}
