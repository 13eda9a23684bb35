// Stand-in for the platform's settings: typed reads of registry entries; a missing or unreadable entry gives the caller's default.
package com.openpages.sdk.admin.registry;

import java.util.List;

/**
 * A Java system property named by a setting's path overrides the seed value, so a run or a test
 * can point a setting (a mail port, say) at this machine without editing the seed.
 */
public class Registry {

    private Registry() {
    }

    private static String value(String path) {
        String override = System.getProperty(path);
        if (override != null) {
            return override;
        }
        RegistryEntry entry = RegistryCache.getCache().getEntry(path);
        return entry == null ? null : entry.getValue();
    }

    public static boolean exists(String path) {
        return System.getProperty(path) != null || RegistryCache.getCache().exists(path);
    }

    public static String getStringValue(String path, String defaultValue) {
        String value = value(path);
        return value == null ? defaultValue : value;
    }

    public static int getIntValue(String path, int defaultValue) {
        String value = value(path);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static long getLongValue(String path, long defaultValue) {
        String value = value(path);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static boolean getBooleanValue(String path, boolean defaultValue) {
        String value = value(path);
        if (value == null || value.trim().isEmpty()) {
            return defaultValue;
        }
        return Boolean.parseBoolean(value.trim());
    }

    public static List<RegistryEntry> getChildEntries(String folderPath) {
        return RegistryCache.getCache().getChildEntries(folderPath);
    }
}
