// Stand-in for the platform's sample long-running process: counts through the steps it is given, logging its progress.
package com.openpages.apps.common.sample;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.admin.process.AbstractExternalProcess;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.repository.ResourceId;

public class SampleLongRunningProcess extends AbstractExternalProcess {

    private final ResourceId objectId;

    private final String customArg;

    public SampleLongRunningProcess(AuroraAccessToken token, String name, String description, ResourceId objectId, I18NService i18nService, String customArg) throws Exception { super(0, name, true); this.objectId = objectId; this.customArg = customArg; }

    public void initialize() throws Exception {
    }

    public void execute() throws Exception {
    }
}
