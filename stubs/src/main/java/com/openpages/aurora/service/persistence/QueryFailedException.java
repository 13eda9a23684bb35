// Stand-in for the platform's QueryFailedException: thrown when a query could not run.
package com.openpages.aurora.service.persistence;

public class QueryFailedException extends Exception {

    public QueryFailedException() {
    }

    public QueryFailedException(String message) {
        super(message);
    }

    public QueryFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
