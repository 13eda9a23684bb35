// Stand-in for the platform's InvalidArgumentException (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public class InvalidArgumentException extends Exception {
}
