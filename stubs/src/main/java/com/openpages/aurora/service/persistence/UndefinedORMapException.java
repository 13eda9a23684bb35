// Stand-in for the platform's UndefinedORMapException: thrown when the store has no table of the name asked for.
package com.openpages.aurora.service.persistence;

public class UndefinedORMapException extends Exception {

    public UndefinedORMapException() {
    }

    public UndefinedORMapException(String message) {
        super(message);
    }

    public UndefinedORMapException(String message, Throwable cause) {
        super(message, cause);
    }
}
