// Stand-in for the platform's profile dashboard helper: the home page dashboard configuration of a profile.
package com.openpages.apps.common.featureconfig.dashboard;

import com.openpages.apps.common.featureconfig.FeatureConfig;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;
import javax.servlet.http.HttpServletRequest;

public class DashboardUtil {

    private final HttpServletRequest request;

    private final Long profileId;

    public DashboardUtil(HttpServletRequest request, Long profileId) { this.request = request; this.profileId = profileId; }

    public FeatureConfig createFromHomepageProfileConfig(boolean includeDefaults, boolean forExport) {
        return null;
    }

    public FeatureConfigurations getProfileDashboardConfig() {
        return null;
    }

    public String getProfileDashboardExportString(FeatureConfig config) {
        return null;
    }

    public void saveProfileDashboard(FeatureConfig config) {
    }
}
