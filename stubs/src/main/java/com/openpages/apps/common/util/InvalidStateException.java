// Stand-in for the platform's InvalidStateException (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class InvalidStateException extends Exception {
}
