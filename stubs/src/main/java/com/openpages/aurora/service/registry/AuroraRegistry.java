// Stand-in for the platform's AuroraRegistry: the settings (hands on to the registry), and registry values encrypted with the system key (AES, Base64).
package com.openpages.aurora.service.registry;

import com.openpages.aurora.service.security.KeyStoreUtil;
import com.openpages.aurora.service.util.ConfigurationUtil;
import com.openpages.sdk.admin.registry.Registry;

public class AuroraRegistry {

    public static String getStringValue(String path, String defaultValue) {
        return Registry.getStringValue(path, defaultValue);
    }

    public static int getIntValue(String path, int defaultValue) {
        return Registry.getIntValue(path, defaultValue);
    }

    public static boolean getBooleanValue(String path, boolean defaultValue) {
        return Registry.getBooleanValue(path, defaultValue);
    }

    /** The value encrypted for the registry; there is one key, the system key, whether or not it is forced. */
    public static String getEncryptedValue(String value, boolean forceSystemKey) {
        return ConfigurationUtil.encrypt(value, KeyStoreUtil.getKeyStoreProperties());
    }

    public static String getDecryptedValue(String value) {
        return ConfigurationUtil.decrypt(value, KeyStoreUtil.getKeyStoreProperties());
    }
}
