// Stand-in for the platform's configurator migration process: imports a configuration package with its object manager settings as a background process.
package com.openpages.apps.common.migration.process;

import com.openpages.aurora.service.security.AuroraAccessToken;
import java.util.Properties;
import javax.servlet.http.HttpServletRequest;

public class ConfiguratorMigrationProcess extends MigrationProcess {

    private final Properties properties;

    public ConfiguratorMigrationProcess(AuroraAccessToken token, int processType, String packageName, String description, HttpServletRequest request, Properties properties) throws Exception { super(token, processType, packageName, description, request); this.properties = properties; }
}
