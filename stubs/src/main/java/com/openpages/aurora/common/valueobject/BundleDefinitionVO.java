// Stand-in for the platform's BundleDefinitionVO (skeleton: members to be written from the callers).
package com.openpages.aurora.common.valueobject;

public class BundleDefinitionVO {
}
