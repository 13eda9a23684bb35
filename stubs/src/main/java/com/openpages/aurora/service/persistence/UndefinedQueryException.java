// Stand-in for the platform's UndefinedQueryException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class UndefinedQueryException extends Exception {
}
