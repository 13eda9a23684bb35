// Stand-in for the platform's InvalidMembershipException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class InvalidMembershipException extends Exception {
}
