// Stand-in for the platform's SecurityServiceException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security;

public class SecurityServiceException extends Exception {
}
