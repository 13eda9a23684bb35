// Stand-in for the platform's ClassifierConfigService (skeleton: members to be written from the callers).
package com.openpages.apps.common.classifier;

public class ClassifierConfigService {
}
