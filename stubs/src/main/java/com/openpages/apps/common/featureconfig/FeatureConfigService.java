// Stand-in for the platform's FeatureConfigService (skeleton: members to be written from the callers).
package com.openpages.apps.common.featureconfig;

public class FeatureConfigService {
}
