// Stand-in for the platform's list of feature configurations answered to the page.
package com.openpages.apps.common.featureconfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FeatureConfigurations implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<FeatureConfig> configurations = new ArrayList<FeatureConfig>();

    public List<FeatureConfig> getConfigurations() { return configurations; }

    public void setConfigurations(List<FeatureConfig> configurations) { this.configurations = configurations; }
}
