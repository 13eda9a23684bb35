// Stand-in for the platform's SimpleException (skeleton: members to be written from the callers).
package com.openpages.apps.common;

public class SimpleException extends Exception {
}
