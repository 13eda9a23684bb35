// Stand-in for the platform's KeyStoreUtil: the key-store properties configuration values are encrypted with (they name the system key).
package com.openpages.aurora.service.security;

import java.util.Properties;

public class KeyStoreUtil {

    /** The property naming the key's id. */
    public static final String KEY_ID = "key.id";

    public static Properties getKeyStoreProperties() {
        Properties properties = new Properties();
        properties.setProperty(KEY_ID, SecurityUtil.SYSTEM_KEY);
        return properties;
    }
}
