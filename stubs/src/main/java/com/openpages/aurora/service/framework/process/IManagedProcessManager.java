// Stand-in for the platform's IManagedProcessManager: runs work on a managed background thread.
package com.openpages.aurora.service.framework.process;

public interface IManagedProcessManager {

    void startManagedProcess(Runnable work);
}
