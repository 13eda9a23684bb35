// Stand-in for the platform's ResourceLog (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceLog {
}
