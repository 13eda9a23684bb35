// Stand-in for the platform web layer's simple error: a message and the HTTP status to answer with (none = caller's default).
package com.openpages.apps.common;

import org.springframework.http.HttpStatus;

public class SimpleException extends Exception {

    private static final long serialVersionUID = 1L;

    private final HttpStatus statusCode;

    public SimpleException(String message) {
        this(null, message);
    }

    public SimpleException(HttpStatus statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public HttpStatus getStatusCode() {
        return statusCode;
    }
}
