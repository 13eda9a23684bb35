// Stand-in for the platform's IllegalOperationException: an operation the caller may not perform, by message code.
package com.openpages.aurora.service.common;

public class IllegalOperationException extends AuroraException {

    public IllegalOperationException() {
        this(-8);
    }

    public IllegalOperationException(int errorCode) {
        super(null, errorCode);
    }
}
