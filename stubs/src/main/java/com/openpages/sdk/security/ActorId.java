// Stand-in for the platform's ActorId (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorId {
}
