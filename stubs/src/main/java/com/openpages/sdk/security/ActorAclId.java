// Stand-in for the platform's ActorAclId (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorAclId {
}
