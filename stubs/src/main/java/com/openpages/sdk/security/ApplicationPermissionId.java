// Stand-in for the platform's ApplicationPermissionId (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ApplicationPermissionId {
}
