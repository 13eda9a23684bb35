// Stand-in for the platform's Cp4dTokenResponse (skeleton: members to be written from the callers).
package com.ibm.cloud.sdk.core.security;

public class Cp4dTokenResponse {
}
