// Stand-in for the platform's IllegalOperationException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.common;

public class IllegalOperationException extends Exception {
}
