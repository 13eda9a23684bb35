// Stand-in for the platform's AbstractServiceManager: the base of the managers behind the session beans, with their service context and transaction.
package com.openpages.aurora.service.framework;

import com.openpages.aurora.service.security.AuroraAccessToken;

import javax.transaction.SystemException;
import javax.transaction.Transaction;

public abstract class AbstractServiceManager {

    /** The context the manager's calls run with. */
    private ServiceContext ctx;

    public AbstractServiceManager(ServiceContext ctx) {
        this.ctx = ctx;
    }

    public AbstractServiceManager(AuroraAccessToken token) {
        this(new ServiceContext(token));
    }

    public ServiceContext getServiceContext() {
        return ctx;
    }

    /** Marks the thread's current transaction to roll back; without one there is nothing to mark. */
    protected void setRollbackOnly() {
        Transaction transaction = TransactionManagerHelper.getTransactionManager().getTransaction();
        if (transaction != null) {
            try {
                transaction.setRollbackOnly();
            }
            catch (SystemException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
