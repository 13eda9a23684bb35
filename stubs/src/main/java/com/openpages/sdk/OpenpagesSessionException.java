// Stand-in for the platform's OpenpagesSessionException (skeleton: members to be written from the callers).
package com.openpages.sdk;

public class OpenpagesSessionException extends Exception {
}
