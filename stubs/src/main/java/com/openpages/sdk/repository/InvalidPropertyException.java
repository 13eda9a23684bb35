// Stand-in for the platform's InvalidPropertyException (skeleton: members to be written from the callers).
package com.openpages.sdk.repository;

public class InvalidPropertyException extends Exception {
}
