// Stand-in for the platform's IllegalAclException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class IllegalAclException extends Exception {
}
