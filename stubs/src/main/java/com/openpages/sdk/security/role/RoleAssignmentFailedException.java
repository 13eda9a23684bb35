// Stand-in for the platform's RoleAssignmentFailedException (skeleton: members to be written from the callers).
package com.openpages.sdk.security.role;

public class RoleAssignmentFailedException extends Exception {
}
