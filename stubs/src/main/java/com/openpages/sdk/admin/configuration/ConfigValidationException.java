// Stand-in for the platform's ConfigValidationException: the issues a configuration's validation found.
package com.openpages.sdk.admin.configuration;

import java.util.ArrayList;
import java.util.List;

public class ConfigValidationException extends Exception {

    private final List<ConfigIssue> configIssues;

    public ConfigValidationException(List<ConfigIssue> configIssues) {
        super(configIssues.isEmpty() ? "The configuration is not valid." : configIssues.get(0).getMessage());
        this.configIssues = new ArrayList<ConfigIssue>(configIssues);
    }

    public List<ConfigIssue> getConfigIssues() {
        return configIssues;
    }

    public boolean hasFatal() {
        for (ConfigIssue issue : configIssues) {
            if (issue.isFatal()) {
                return true;
            }
        }
        return false;
    }
}
