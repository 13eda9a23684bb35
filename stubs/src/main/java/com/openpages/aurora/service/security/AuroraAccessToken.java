// Stand-in for the platform's AuroraAccessToken (skeleton: members to be written from the callers).
package com.openpages.aurora.service.security;

public class AuroraAccessToken {
}
