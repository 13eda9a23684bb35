// Stand-in for the platform's TransactionManagerHelper: the transaction of the calling thread, begun and ended around service bean calls and repository operations that run triggers; what it changed in the stores is put back when it rolls back, and its synchronizations hear how it ended.
package com.openpages.aurora.service.framework;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

public class TransactionManagerHelper {

    private static final ThreadLocal<LocalTransaction> CURRENT = new ThreadLocal<LocalTransaction>();

    private static final ITransactionManager MANAGER = new ITransactionManager() {
        public Transaction getTransaction() {
            return CURRENT.get();
        }
    };

    public static ITransactionManager getTransactionManager() {
        return MANAGER;
    }

    /** Begins a transaction on this thread; the one it ran in (if any) waits until this one ends. */
    public static Transaction begin() {
        LocalTransaction transaction = new LocalTransaction(CURRENT.get());
        CURRENT.set(transaction);
        return transaction;
    }

    /** Ends a transaction begun here: committed unless it failed or was marked to roll back. */
    public static void end(Transaction transaction, boolean failed) {
        LocalTransaction local = (LocalTransaction) transaction;
        CURRENT.set(local.suspended);
        if (local.suspended == null) {
            CURRENT.remove();
        }
        local.complete(failed || local.status == Status.STATUS_MARKED_ROLLBACK ? Status.STATUS_ROLLEDBACK
            : Status.STATUS_COMMITTED);
    }

    /**
     * The undo of a store the thread's open transaction changes: the store gives it (e.g. a record of what it changes, as
     * it was) on its first change in the transaction and gets the same one back on the next; it runs should the
     * transaction roll back, the last store's first. A transaction begun inside another's (REQUIRED) is that one; without one (null) a change stands.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Runnable> T enlist(Object store, Supplier<T> undo) {
        LocalTransaction transaction = CURRENT.get();
        if (transaction == null || (transaction.status != Status.STATUS_ACTIVE && transaction.status != Status.STATUS_MARKED_ROLLBACK)) {
            return null;
        }
        return (T) transaction.undo.computeIfAbsent(store, s -> undo.get());
    }

    /** A transaction of this thread: the stores keep their changes at once, so it keeps their undo, its state, and tells its synchronizations. */
    private static class LocalTransaction implements Transaction {

        private final LocalTransaction suspended;
        private final List<Synchronization> synchronizations = new ArrayList<Synchronization>();
        private final Map<Object, Runnable> undo = new LinkedHashMap<Object, Runnable>();
        private int status = Status.STATUS_ACTIVE;

        LocalTransaction(LocalTransaction suspended) {
            this.suspended = suspended;
        }

        void complete(int outcome) {
            for (Synchronization synchronization : synchronizations) {
                synchronization.beforeCompletion();
            }
            status = outcome;
            List<Runnable> steps = new ArrayList<Runnable>(undo.values());
            undo.clear();
            Collections.reverse(steps);
            for (Runnable step : outcome == Status.STATUS_ROLLEDBACK ? steps : Collections.<Runnable>emptyList()) {
                step.run();
            }
            for (Synchronization synchronization : synchronizations) {
                synchronization.afterCompletion(outcome);
            }
        }

        public void commit() {
            complete(status == Status.STATUS_MARKED_ROLLBACK ? Status.STATUS_ROLLEDBACK : Status.STATUS_COMMITTED);
        }

        public void rollback() {
            complete(Status.STATUS_ROLLEDBACK);
        }

        public void setRollbackOnly() {
            status = Status.STATUS_MARKED_ROLLBACK;
        }

        public int getStatus() {
            return status;
        }

        public void registerSynchronization(Synchronization synchronization) {
            synchronizations.add(synchronization);
        }

        public boolean enlistResource(XAResource resource) {
            return false;
        }

        public boolean delistResource(XAResource resource, int flag) {
            return false;
        }
    }
}
