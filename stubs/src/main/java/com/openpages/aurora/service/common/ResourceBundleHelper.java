// Stand-in for the platform's ResourceBundleHelper (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common;

public class ResourceBundleHelper {
}
