/*
 * Checked exception with a message and optional cause; MLApiUtil throws it when a deployment type
 * is not supported.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.exception;

public class AIPredictionException extends Exception {

    public AIPredictionException(String message) {
        super(message);
    }

    public AIPredictionException(String message,  Throwable cause) {
        super(message, cause);
    }
}
