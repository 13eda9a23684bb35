// Stand-in for the platform's UndefinedORMapException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class UndefinedORMapException extends Exception {
}
