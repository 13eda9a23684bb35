// Stand-in for the platform's RoleTemplate (skeleton: members to be written from the callers).
package com.openpages.sdk.security.role;

public class RoleTemplate {
}
