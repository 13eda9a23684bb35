// Stand-in for the platform's TransactionWrapper: runs a command as one unit of work (the in-memory store applies each change at once).
package com.openpages.sdk.common;

import com.openpages.aurora.service.security.AuroraAccessToken;
import com.openpages.sdk.OpenpagesSession;

public class TransactionWrapper {

    public interface Command {
        void execute() throws Exception;
    }

    public static void execute(Command command, OpenpagesSession session) throws Exception {
        command.execute();
    }

    public static void execute(Command command, AuroraAccessToken token) throws Exception {
        command.execute();
    }
}
