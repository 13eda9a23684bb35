// Stand-in for the platform's ApplicationException (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class ApplicationException extends Exception {
}
