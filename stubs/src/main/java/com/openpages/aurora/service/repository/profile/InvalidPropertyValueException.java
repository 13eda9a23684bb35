// Stand-in for the platform's InvalidPropertyValueException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.repository.profile;

public class InvalidPropertyValueException extends Exception {
}
