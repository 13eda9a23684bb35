// Stand-in for the platform's sample long-running process: works through its steps for an object, logging each step's progress.
package com.openpages.apps.common.sample;

import com.openpages.aurora.service.framework.process.AbstractProcess;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.repository.ResourceId;

public class SampleLongRunningProcess extends AbstractProcess {

    /** The steps of a run; each adds its share of the progress. */
    static final int STEPS = 10;

    private final ResourceId objectId;

    private final String customArg;

    public SampleLongRunningProcess(AuroraAccessToken token, String name, String description, ResourceId objectId, I18NService i18nService, String customArg) throws Exception {
        super(token, 0, name, description, null, objectId, false, 0, false);
        this.objectId = objectId;
        this.customArg = customArg;
    }

    @Override
    protected void process() throws Exception {
        for (int step = 1; step <= STEPS; step++) {
            logMessage(8, "Step " + step + " of " + STEPS + " for object " + objectId
                    + (customArg == null ? "" : " (" + customArg + ")"), 100 / STEPS);
        }
    }
}
