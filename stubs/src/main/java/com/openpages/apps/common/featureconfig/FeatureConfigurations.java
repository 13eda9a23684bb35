// Stand-in for the platform's FeatureConfigurations (skeleton: members to be written from the callers).
package com.openpages.apps.common.featureconfig;

public class FeatureConfigurations {
}
