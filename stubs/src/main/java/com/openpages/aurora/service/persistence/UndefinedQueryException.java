// Stand-in for the platform's UndefinedQueryException: thrown when the store has no query of the name asked for.
package com.openpages.aurora.service.persistence;

public class UndefinedQueryException extends Exception {

    public UndefinedQueryException() {
    }

    public UndefinedQueryException(String message) {
        super(message);
    }

    public UndefinedQueryException(String message, Throwable cause) {
        super(message, cause);
    }
}
