// Stand-in for the platform's BundleTypeId (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class BundleTypeId {
}
