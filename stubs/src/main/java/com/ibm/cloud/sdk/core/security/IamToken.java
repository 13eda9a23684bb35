// Stand-in for the platform's IamToken (skeleton: members to be written from the callers).
package com.ibm.cloud.sdk.core.security;

public class IamToken {
}
