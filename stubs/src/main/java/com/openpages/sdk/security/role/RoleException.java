// Stand-in for the platform's RoleException (skeleton: members to be written from the callers).
package com.openpages.sdk.security.role;

public class RoleException extends Exception {
}
