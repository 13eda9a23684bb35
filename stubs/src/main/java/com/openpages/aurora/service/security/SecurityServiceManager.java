// Stand-in for the platform's SecurityServiceManager (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security;

public class SecurityServiceManager {
}
