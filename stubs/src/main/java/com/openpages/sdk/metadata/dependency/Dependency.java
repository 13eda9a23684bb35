// Stand-in for the platform's Dependency (skeleton: members to be written from the callers).
package com.openpages.sdk.metadata.dependency;

public class Dependency {
}
