// Stand-in for the platform's RoleTemplateId (skeleton: members to be written from the callers).
package com.openpages.sdk.security.role;

public class RoleTemplateId {
}
