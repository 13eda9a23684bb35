// Stand-in for the platform's ResourceSummary (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class ResourceSummary {
}
