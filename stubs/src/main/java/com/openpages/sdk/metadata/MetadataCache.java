// Stand-in for the platform's MetadataCache (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata;

public class MetadataCache {
}
