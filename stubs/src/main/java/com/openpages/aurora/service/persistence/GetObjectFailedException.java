// Stand-in for the platform's GetObjectFailedException: thrown when a row could not be read.
package com.openpages.aurora.service.persistence;

public class GetObjectFailedException extends Exception {

    public GetObjectFailedException() {
    }

    public GetObjectFailedException(String message) {
        super(message);
    }

    public GetObjectFailedException(String message, Throwable cause) {
        super(message, cause);
    }
}
