// Stand-in for the platform's ActorAclNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorAclNotFoundException extends Exception {
}
