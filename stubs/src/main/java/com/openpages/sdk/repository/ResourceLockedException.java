// Stand-in for the platform's ResourceLockedException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceLockedException extends Exception {
}
