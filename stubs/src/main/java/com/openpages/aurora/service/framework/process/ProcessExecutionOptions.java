// Stand-in for the platform's ProcessExecutionOptions: how a managed process runs (own transaction, in the background, its timeout, monitored).
package com.openpages.aurora.service.framework.process;

public class ProcessExecutionOptions {

    private boolean newTransactionRequired;
    private boolean runInBackground;
    private int transactionTimeout;
    private boolean monitorEnabled;

    public void setIsNewTransactionRequired(boolean newTransactionRequired) {
        this.newTransactionRequired = newTransactionRequired;
    }

    boolean isNewTransactionRequired() {
        return newTransactionRequired;
    }

    public void setIsRunInBackground(boolean runInBackground) {
        this.runInBackground = runInBackground;
    }

    boolean isRunInBackground() {
        return runInBackground;
    }

    /** Seconds; the process is not stopped when it runs longer (no container enforces it here). */
    public void setTransactionTimeout(int transactionTimeout) {
        this.transactionTimeout = transactionTimeout;
    }

    public void setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
    }
}
