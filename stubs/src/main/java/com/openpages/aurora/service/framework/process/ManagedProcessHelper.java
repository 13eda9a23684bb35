// Stand-in for the platform's ManagedProcessHelper: the managed process manager, a pool of daemon threads.
package com.openpages.aurora.service.framework.process;

import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ManagedProcessHelper {

    private static final ExecutorService POOL = Executors.newCachedThreadPool(work -> {
        Thread thread = new Thread(work, "managed-process");
        thread.setDaemon(true);
        return thread;
    });

    private static final IManagedProcessManager MANAGER = new IManagedProcessManager() {
        public void startManagedProcess(final Runnable work) {
            POOL.execute(() -> {
                try {
                    work.run();
                }
                catch (RuntimeException e) {
                    LoggerFactory.getSimpleLogger(ManagedProcessHelper.class).error("Managed process failed", e);
                }
            });
        }
    };

    public static IManagedProcessManager getManagedProcessManager() {
        return MANAGER;
    }
}
