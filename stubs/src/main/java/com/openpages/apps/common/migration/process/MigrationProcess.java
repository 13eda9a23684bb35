// Stand-in for the platform's configuration migration process: imports a migration package as a background process.
package com.openpages.apps.common.migration.process;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import javax.servlet.http.HttpServletRequest;

public class MigrationProcess extends AbstractExternalProcess {

    private final AuroraAccessToken token;

    private final String packageName;

    private final String description;

    public MigrationProcess(AuroraAccessToken token, int processType, String packageName, String description, HttpServletRequest request) throws Exception { super(processType, packageName, true); this.token = token; this.packageName = packageName; this.description = description; }

    public void initialize() throws Exception {
    }

    public void execute() throws Exception {
    }
}
