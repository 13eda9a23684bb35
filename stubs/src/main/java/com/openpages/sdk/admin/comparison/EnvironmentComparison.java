// Stand-in for the platform's EnvironmentComparison (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.comparison;

public class EnvironmentComparison {
}
