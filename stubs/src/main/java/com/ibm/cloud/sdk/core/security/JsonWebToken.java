// Stand-in for the platform's JsonWebToken (skeleton: members to be written from the callers).
package com.ibm.cloud.sdk.core.security;

public class JsonWebToken {
}
