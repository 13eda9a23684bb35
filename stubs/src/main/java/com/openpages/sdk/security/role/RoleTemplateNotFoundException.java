// Stand-in for the platform's RoleTemplateNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.security.role;

public class RoleTemplateNotFoundException extends Exception {
}
