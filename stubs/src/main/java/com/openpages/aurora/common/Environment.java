// Stand-in for the platform's server environment: the name of this server instance, from the server properties.
package com.openpages.aurora.common;

public class Environment {

    public static String getOpenpagesInstanceName() {
        return AuroraEnv.getProperty("openpages.instance", "OpenPagesServer1");
    }
}
