// Stand-in for the platform's mounted container properties and secrets: reads them from system properties, then the environment.
package com.openpages.tool.encrypt;

public class MountedProperties {

    /** The named property, or null when neither a system property nor an environment variable sets it. */
    public static String getProperty(String name) {
        String value = System.getProperty(name);
        return value != null ? value : System.getenv(name);
    }

    /** The named secret, looked up the same way as a property. */
    public static String getSecrets(String name) {
        return getProperty(name);
    }
}
