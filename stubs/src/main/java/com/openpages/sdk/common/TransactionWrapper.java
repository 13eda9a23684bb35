// Stand-in for the platform's TransactionWrapper: runs a command as one unit of work, in the thread's transaction or else in one of its own that ends with the command (the in-memory stores apply each change at once and are put back as they were when the command fails; the transaction's synchronizations hear how it ended).
package com.openpages.sdk.common;

import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesSession;

import javax.transaction.Transaction;

public class TransactionWrapper {

    public interface Command {
        void execute() throws Exception;
    }

    public static void execute(Command command, OpenpagesSession session) throws Exception {
        execute(command);
    }

    public static void execute(Command command, AuroraAccessToken token) throws Exception {
        execute(command);
    }

    private static void execute(Command command) throws Exception {
        if (TransactionManagerHelper.getTransactionManager().getTransaction() != null) {
            command.execute();
            return;
        }
        Transaction transaction = TransactionManagerHelper.begin();
        boolean failed = true;
        try {
            command.execute();
            failed = false;
        }
        finally {
            TransactionManagerHelper.end(transaction, failed);
        }
    }
}
