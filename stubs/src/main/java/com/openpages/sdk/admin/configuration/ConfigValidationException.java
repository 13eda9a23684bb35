// Stand-in for the platform's ConfigValidationException (skeleton: members to be written from the callers).
package com.openpages.sdk.admin.configuration;

public class ConfigValidationException extends Exception {
}
