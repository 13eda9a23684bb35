// Stand-in for the platform's QueryFailedException (skeleton: members to be written from the callers).
package com.openpages.aurora.service.persistence;

public class QueryFailedException extends Exception {
}
