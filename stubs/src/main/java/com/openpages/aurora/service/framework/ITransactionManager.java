// Stand-in for the platform's ITransactionManager: the transaction the calling thread runs in.
package com.openpages.aurora.service.framework;

import javax.transaction.Transaction;

public interface ITransactionManager {

    /** The thread's current transaction; null when it runs in none. */
    Transaction getTransaction();
}
