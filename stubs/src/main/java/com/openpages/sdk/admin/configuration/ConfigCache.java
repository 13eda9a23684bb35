// Stand-in for the platform's configuration cache: the application configurations by file name.
package com.openpages.sdk.admin.configuration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The applications' configuration services put each configuration they load or save here. */
public class ConfigCache {

    private static final Map<String, IConfig> CONFIGS = new ConcurrentHashMap<String, IConfig>();

    private ConfigCache() {
    }

    /** The configuration of a file, or null if none was loaded. */
    public static IConfig getConfig(String fileName) {
        return CONFIGS.get(fileName);
    }

    public static void putConfig(String fileName, IConfig config) {
        CONFIGS.put(fileName, config);
    }
}
