// Stand-in for the platform's SolutionId (skeleton: members to be written from the callers).
package com.openpages.aurora.common.objectid;

public class SolutionId {
}
