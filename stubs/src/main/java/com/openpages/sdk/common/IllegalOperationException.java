// Stand-in for the platform's IllegalOperationException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class IllegalOperationException extends Exception {
}
