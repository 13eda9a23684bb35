/*
 * Unchecked exception, so callers need not declare it; AIFactory throws the no-argument form for a
 * service type it cannot map.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.exception;

public class UnsupportedPluginException extends RuntimeException {

    public UnsupportedPluginException() {
        super();
    }

    public UnsupportedPluginException(String message) {
        super(message);
    }

    public UnsupportedPluginException(String message,  Throwable cause) {
        super(message, cause);
    }
}
