// Stand-in for the platform's NotUpToDateException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class NotUpToDateException extends Exception {
}
