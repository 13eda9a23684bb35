// Stand-in for the platform's PersistentObjectNotFoundException: thrown when no row has the id or key asked for.
package com.openpages.aurora.service.persistence;

public class PersistentObjectNotFoundException extends Exception {

    public PersistentObjectNotFoundException() {
    }

    public PersistentObjectNotFoundException(String message) {
        super(message);
    }

    public PersistentObjectNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
