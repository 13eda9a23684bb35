// Stand-in for the platform's SecurityTokenUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.security;

public class SecurityTokenUtil {
}
