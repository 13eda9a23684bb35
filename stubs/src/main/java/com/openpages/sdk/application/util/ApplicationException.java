// Stand-in for the platform's ApplicationException (skeleton: members to be written from the callers).
package com.openpages.sdk.application.util;

public class ApplicationException extends Exception {
}
