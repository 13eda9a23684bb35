// Stand-in for the platform's ActorAlreadyExistException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class ActorAlreadyExistException extends Exception {
}
