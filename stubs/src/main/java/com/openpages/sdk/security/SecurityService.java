// Stand-in for the platform's SecurityService (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class SecurityService {
}
