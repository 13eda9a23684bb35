// Stand-in for the platform's ResourceLock (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceLock {
}
