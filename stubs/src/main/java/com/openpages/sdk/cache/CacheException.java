// Stand-in for the platform's CacheException (skeleton: members to be written from the callers).
package com.openpages.sdk.cache;

public class CacheException extends Exception {
}
