// Stand-in for the platform's OpenpagesServiceException (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class OpenpagesServiceException extends Exception {
}
