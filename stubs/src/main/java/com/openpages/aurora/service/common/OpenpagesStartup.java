// Stand-in for the platform's OpenpagesStartup: what the server does at start and stop; here, the removal of the log collector's work folder.
package com.openpages.aurora.service.common;

import java.io.File;

import org.apache.commons.io.FileUtils;

public class OpenpagesStartup {

    /** Deletes the folder and all in it; a folder that is not there is left as it is. */
    public static void deleteLogCollectorTempDir(File folder) {
        FileUtils.deleteQuietly(folder);
    }
}
