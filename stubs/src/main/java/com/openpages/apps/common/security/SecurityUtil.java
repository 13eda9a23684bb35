// Stand-in for the platform's SecurityUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.security;

public class SecurityUtil {
}
