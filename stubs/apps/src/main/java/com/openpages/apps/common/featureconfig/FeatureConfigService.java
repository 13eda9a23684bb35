// Stand-in for the platform's feature configuration service: saved configurations of page features (grids, bars, dashboards) by id, kept in memory for the server's life.
package com.openpages.apps.common.featureconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FeatureConfigService {

    /** HTTP statuses of a delete. */
    static final int NOT_FOUND = 404;
    static final int NO_CONTENT = 204;

    private static final Map<String, FeatureConfig> CONFIGS = new ConcurrentHashMap<String, FeatureConfig>();

    /** The configurations of the feature (all features without one) of the application or category. */
    public FeatureConfigurations getConfig(HttpServletRequest request, String featureID, String appID, HttpServletResponse response) {
        FeatureConfigurations configurations = new FeatureConfigurations();
        for (FeatureConfig config : CONFIGS.values()) {
            if ((featureID == null || featureID.equals(config.getFeatureID()))
                    && (appID == null || appID.equals(config.getAppID()) || appID.equals(config.getCategoryID()))) {
                configurations.getConfigurations().add(config);
            }
        }
        return configurations;
    }

    /** Deletes the configuration (of the application, and of the category when one is given); 404 when there is none. */
    public int deleteFeature(String id, String appID, String categoryID, HttpServletRequest request) {
        FeatureConfig config = CONFIGS.get(id);
        if (config == null || (appID != null && config.getAppID() != null && !appID.equals(config.getAppID()))
                || (categoryID != null && !categoryID.equals(config.getCategoryID()))) {
            return NOT_FOUND;
        }
        CONFIGS.remove(id);
        return NO_CONTENT;
    }

    /** Stores the configuration under the id (replacing one there), in the application given unless it names its own. */
    public FeatureConfig saveFilterConfiguration(String id, FeatureConfig config, String appID, HttpServletRequest request) {
        config.setId(id);
        if (config.getAppID() == null) {
            config.setAppID(appID);
        }
        CONFIGS.put(id, config);
        return config;
    }
}
