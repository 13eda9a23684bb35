// Stand-in for the platform's profile dashboard helper: the home page dashboard configuration of a profile, saved as a feature configuration, else the home page panels the profile defines.
package com.openpages.apps.common.featureconfig.dashboard;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.featureconfig.FeatureConfig;
import com.openpages.apps.common.featureconfig.FeatureConfigService;
import com.openpages.apps.common.featureconfig.FeatureConfigurations;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ObjectProfileId;
import com.openpages.sdk.admin.objectprofile.ObjectProfileResourceAssociation;
import javax.servlet.http.HttpServletRequest;

public class DashboardUtil {

    static final String FEATURE = "profileDashboard";
    static final String APP = "OP";
    static final String CATEGORY = "homePage";

    private final HttpServletRequest request;

    private final Long profileId;

    public DashboardUtil(HttpServletRequest request, Long profileId) { this.request = request; this.profileId = profileId; }

    private String configId() {
        return FEATURE + "/" + profileId;
    }

    private FeatureConfig saved() {
        for (FeatureConfig config : new FeatureConfigService().getConfig(request, FEATURE, APP, null).getConfigurations()) {
            if (configId().equals(config.getId())) {
                return config;
            }
        }
        return null;
    }

    /**
     * The profile's dashboard: as saved, else (with includeDefaults) the home page panels the profile defines; an export
     * leaves out the id so that it can be imported into another profile.
     */
    public FeatureConfig createFromHomepageProfileConfig(boolean includeDefaults, boolean forExport) {
        FeatureConfig saved = saved();
        FeatureConfig config = new FeatureConfig();
        config.setId(forExport ? null : configId());
        config.setFeatureID(FEATURE);
        config.setAppID(APP);
        config.setCategoryID(CATEGORY);
        if (saved != null) {
            config.setValue(saved.getValue());
        }
        else if (includeDefaults) {
            config.setValue(defaultPanels());
        }
        return config;
    }

    /** The home page panels configuration of the profile's first resource association that has one; "{}" for none. */
    private String defaultPanels() {
        ObjectProfile profile = HttpContext.getAdminService(request).getObjectProfile(new ObjectProfileId(profileId.longValue()));
        for (ObjectProfileResourceAssociation association : profile.getResourceAssociations()) {
            if (association.getHomePagePanelsConfiguration() != null) {
                return association.getHomePagePanelsConfiguration();
            }
        }
        return "{}";
    }

    public FeatureConfigurations getProfileDashboardConfig() {
        FeatureConfigurations configurations = new FeatureConfigurations();
        configurations.getConfigurations().add(createFromHomepageProfileConfig(true, false));
        return configurations;
    }

    public String getProfileDashboardExportString(FeatureConfig config) throws Exception {
        return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(config);
    }

    /** Saves the dashboard for the profile; its value must be JSON. */
    public void saveProfileDashboard(FeatureConfig config) throws Exception {
        if (config.getValue() != null) {
            new ObjectMapper().readTree(config.getValue());
        }
        config.setFeatureID(FEATURE);
        config.setAppID(APP);
        config.setCategoryID(CATEGORY);
        new FeatureConfigService().saveFilterConfiguration(configId(), config, APP, request);
    }
}
