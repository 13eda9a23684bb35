// Stand-in for the platform's environment: the server properties (platform/persistence-environment.properties, overridden by system properties of the same name) and what they say about the install.
package com.openpages.aurora.common;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class AuroraEnv {

    private static final Properties PROPERTIES = new Properties();
    private static boolean loaded;

    /** Reads the server properties once. */
    public static synchronized void setup() {
        if (loaded) {
            return;
        }
        try (InputStream in = AuroraEnv.class.getResourceAsStream("/platform/persistence-environment.properties")) {
            PROPERTIES.load(in);
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("platform/persistence-environment.properties cannot be read", e);
        }
        loaded = true;
    }

    /** The property, a system property of the same name taking precedence; null when unset. */
    public static String getProperty(String name) {
        setup();
        return System.getProperty(name, PROPERTIES.getProperty(name));
    }

    public static String getProperty(String name, String defaultValue) {
        String value = getProperty(name);
        return value == null ? defaultValue : value;
    }

    public static boolean isSaaS() {
        return Boolean.parseBoolean(getProperty("aurora.saas", "false"));
    }

    public static boolean isCloud() {
        return Boolean.parseBoolean(getProperty("aurora.cloud", "false"));
    }

    public static boolean isCloudPak() {
        return Boolean.parseBoolean(getProperty("aurora.cloudpak", "false"));
    }

    /** The reporting database speaks the Oracle dialect unless configured as DB2. */
    public static boolean isDB2() {
        return "DB2".equalsIgnoreCase(getProperty("aurora.database.type", "ORACLE"));
    }

    public static String getOpenpagesHomeDir() {
        return getProperty("openpages.home", System.getProperty("java.io.tmpdir") + "/openpages");
    }

    public static String getJvmEncoding() {
        return Charset.defaultCharset().name();
    }

    public static String getCognosServerUrl() {
        return getProperty("cognos.server.url");
    }

    /** Object types at the top of the hierarchy, which no solution owns. */
    public static List<String> getLevel0ObjectTypes() {
        return new ArrayList<>(list(getProperty("object.types.level0", "")));
    }

    /** Object types of the custom solution that other solutions use as their own. */
    public static Set<String> getCustomObjectTypeOverride() {
        return list(getProperty("object.types.custom.override", ""));
    }

    /** The solutions that use the given custom object type; null when none does. */
    public static Set<String> getCustomObjectTypeOverrideSolution(String objectType) {
        String solutions = getProperty("object.types.custom.override." + objectType);
        return solutions == null ? null : list(solutions);
    }

    private static Set<String> list(String value) {
        Set<String> items = new LinkedHashSet<>();
        for (String item : value.split(",")) {
            if (!item.trim().isEmpty()) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
