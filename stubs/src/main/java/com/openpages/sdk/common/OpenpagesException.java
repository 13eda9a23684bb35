// Stand-in for the platform's OpenpagesException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class OpenpagesException extends Exception {
}
