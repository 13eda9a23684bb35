// Stand-in for the platform's ActorNotFoundException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorNotFoundException extends Exception {
}
