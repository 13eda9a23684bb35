// Stand-in for the platform's ValidationException (skeleton: members to be written from the callers).
package com.openpages.sdk.common.validation;

public class ValidationException extends Exception {
}
