// Stand-in for the platform's ActorAclOptions (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorAclOptions {
}
