// Stand-in for the platform's TransactionWrapper (skeleton: members to be written from the callers).
package com.openpages.sdk.common;

public interface TransactionWrapper {

    public interface Command {
    }
}
