// Stand-in for the platform's MemberAlreadyExistException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class MemberAlreadyExistException extends Exception {
}
