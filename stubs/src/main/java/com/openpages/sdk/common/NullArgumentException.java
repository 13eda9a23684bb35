// Stand-in for the platform's NullArgumentException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class NullArgumentException extends Exception {
}
