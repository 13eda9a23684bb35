// Stand-in for the platform's OPTransaction: marks the bounds of a unit of work; the in-memory store applies each change at once.
package com.openpages.sdk.common;

public class OPTransaction {

    private boolean active;

    public void begin() {
        if (active) {
            throw new OPTransactionException("The transaction has already begun.");
        }
        active = true;
    }

    public void commit() {
        if (!active) {
            throw new OPTransactionException("No transaction to commit.");
        }
        active = false;
    }

    public void rollback() {
        active = false;
    }

    public boolean isActive() {
        return active;
    }
}
