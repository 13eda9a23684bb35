// Stand-in for the platform's PasswordPolicyException (skeleton: members to be written from the callers).
package com.openpages.sdk.security;

public class PasswordPolicyException extends Exception {
}
