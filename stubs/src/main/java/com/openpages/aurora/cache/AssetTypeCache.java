// Stand-in for the platform's AssetTypeCache (skeleton: members to be written from the callers).
package com.openpages.aurora.cache;

public class AssetTypeCache {
}
