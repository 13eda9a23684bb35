// Stand-in for the platform's SecurityHelper (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security.helper;

public class SecurityHelper {
}
