// Stand-in for the platform's configurator migration (export) process; plain stand-in: the configuration dumper is not rebuilt, so the package made holds the filter and settings it was given, stored where the export download reads it.
package com.openpages.apps.common.migration.process;

import com.openpages.apps.common.migration.MigrationConstants;
import com.openpages.apps.common.resource.ResourceClient;
import com.openpages.aurora.service.security.AuroraAccessToken;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import javax.servlet.http.HttpServletRequest;

public class ConfiguratorMigrationProcess extends MigrationProcess {

    /** The repository folder the export packages are stored in. */
    static final String DOCUMENTS_FOLDER = "/Migration Documents/";

    private final Properties properties;

    public ConfiguratorMigrationProcess(AuroraAccessToken token, int processType, String packageName, String jarName, HttpServletRequest request, Properties properties) throws Exception { super(token, processType, packageName, jarName, request); this.properties = properties; }

    /** Packs the object manager filter and settings into the package and stores it in the migration documents folder. */
    @Override
    protected void process() throws Exception {
        logMessage(8, "Exporting the package " + getJarName(), 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (JarOutputStream jar = new JarOutputStream(bytes)) {
            File filter = new File(MigrationConstants.OM_FILTER_FILE);
            jar.putNextEntry(new JarEntry(filter.getName()));
            jar.write(Files.readAllBytes(filter.toPath()));
            jar.closeEntry();
            jar.putNextEntry(new JarEntry(new File(MigrationConstants.OM_PROPERTY_FILE).getName()));
            properties.store(jar, getPackageName());
            jar.closeEntry();
        }
        ResourceClient.writeFile(DOCUMENTS_FOLDER + getJarName(), bytes.toByteArray(), null);
        logMessage(8, "Stored " + DOCUMENTS_FOLDER + getJarName(), 100);
    }
}
