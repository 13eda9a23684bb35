// Stand-in for the platform's UserGroupCache (skeleton: members to be written from the callers).
package com.openpages.aurora.cache;

public class UserGroupCache {
}
