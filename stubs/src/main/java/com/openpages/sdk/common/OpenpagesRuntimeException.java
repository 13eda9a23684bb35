// Stand-in for the platform's OpenpagesRuntimeException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OpenpagesRuntimeException extends Exception {
}
