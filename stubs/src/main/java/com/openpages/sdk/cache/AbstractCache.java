// Stand-in for the platform's AbstractCache (skeleton: members to be written from the callers).
package com.openpages.sdk.cache;

public class AbstractCache {
}
