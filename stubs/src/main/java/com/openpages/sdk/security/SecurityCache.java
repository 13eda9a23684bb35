// Stand-in for the platform's SecurityCache (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class SecurityCache {
}
