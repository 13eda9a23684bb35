// Stand-in for the platform's TraceUpdater: writes the trace settings of the registry into the logging configuration file.
package com.openpages.aurora.common.logging;

import com.openpages.aurora.common.AuroraEnv;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.admin.registry.RegistryEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

public class TraceUpdater {

    static final String TRACE_FOLDER = "/OpenPages/Applications/Common/Administration/Trace";
    static final String CONFIGURATION_FILE = "/aurora/conf/auroralogging.properties";

    /** Whether there is a logging configuration file (the given one, or the platform's) to refresh. */
    public static boolean shouldRefreshTrace(String configurationFile) {
        return file(configurationFile).isFile();
    }

    /** Sets each trace setting of the registry as a property of the logging configuration file (made if asked). */
    public static void updateConfigurationFile(String configurationFile, boolean create) throws IOException {
        File file = file(configurationFile);
        if (!file.isFile() && !create) {
            return;
        }
        Properties properties = new Properties();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        for (RegistryEntry entry : Registry.getChildEntries(TRACE_FOLDER)) {
            properties.setProperty(entry.name(), entry.getValue(null));
        }
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            properties.store(out, "Trace settings of " + TRACE_FOLDER);
        }
    }

    private static File file(String configurationFile) {
        return new File(configurationFile != null ? configurationFile : AuroraEnv.getOpenpagesHomeDir() + CONFIGURATION_FILE);
    }
}
