// Stand-in for the platform's feature configuration service: feature configurations kept in memory by id.
package com.openpages.apps.common.featureconfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FeatureConfigService {

    public FeatureConfigurations getConfig(HttpServletRequest request, String featureID, String appID, HttpServletResponse response) {
        return null;
    }

    public int deleteFeature(String id, String appID, String categoryID, HttpServletRequest request) {
        return 0;
    }

    public FeatureConfig saveFilterConfiguration(String id, FeatureConfig config, String appID, HttpServletRequest request) {
        return null;
    }
}
