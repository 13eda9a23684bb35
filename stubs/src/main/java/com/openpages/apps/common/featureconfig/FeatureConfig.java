// Stand-in for the platform's FeatureConfig (skeleton: members to be written from the callers).
package com.openpages.apps.common.featureconfig;

public class FeatureConfig {
}
