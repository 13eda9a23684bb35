// Stand-in for the platform's CacheUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.cache;

public class CacheUtil {
}
