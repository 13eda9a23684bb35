// Stand-in for the platform's configuration migration (import) process; plain stand-in: the configuration loader is not rebuilt, so the process checks and lists the uploaded package in its log.
package com.openpages.apps.common.migration.process;

import com.openpages.aurora.service.framework.process.AbstractProcess;
import com.openpages.aurora.service.security.AuroraAccessToken;
import java.io.File;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import javax.servlet.http.HttpServletRequest;

public class MigrationProcess extends AbstractProcess {

    /** The folder the uploaded packages are kept in. */
    static final String IMPORT_FOLDER = "environment-migration/import";

    private final String packageName;

    private final String jarName;

    public MigrationProcess(AuroraAccessToken token, int processType, String packageName, String jarName, HttpServletRequest request) throws Exception {
        super(token, processType, packageName, jarName, null, null, false, 0, false);
        this.packageName = packageName;
        this.jarName = jarName;
    }

    protected String getPackageName() {
        return packageName;
    }

    protected String getJarName() {
        return jarName;
    }

    /** Reads the package and logs each of its entries; a package that cannot be read ends the process with error. */
    @Override
    protected void process() throws Exception {
        logMessage(8, "Importing the package " + jarName, 0);
        File jar = new File(IMPORT_FOLDER, jarName);
        int entries = 0;
        try (ZipFile zip = new ZipFile(jar)) {
            for (Enumeration<? extends ZipEntry> all = zip.entries(); all.hasMoreElements(); entries++) {
                logMessage(8, "Package entry " + all.nextElement().getName(), 0);
            }
        }
        catch (ZipException e) {
            throw new Exception(jarName + " is not a package (a jar file): " + e.getMessage(), e);
        }
        logMessage(8, entries + " entries read from " + jarName, 100);
    }
}
