// Stand-in for the platform's OpenpagesLoginException (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class OpenpagesLoginException extends Exception {
}
