// Stand-in for the platform's BundleTypeNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class BundleTypeNotFoundException extends Exception {
}
