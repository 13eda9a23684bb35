// Stand-in for the platform's ActorPermission (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorPermission {
}
