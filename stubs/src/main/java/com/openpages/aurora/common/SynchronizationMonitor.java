// Stand-in for the platform's named monitor: one lock per key, held by a thread from lock() until unlock().
package com.openpages.aurora.common;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public class SynchronizationMonitor {

    private static final ConcurrentHashMap<String, SynchronizationMonitor> MONITORS = new ConcurrentHashMap<>();

    private final ReentrantLock lock = new ReentrantLock();

    public static SynchronizationMonitor getInstance(String key) {
        return MONITORS.computeIfAbsent(key, k -> new SynchronizationMonitor());
    }

    /** Waits until no other thread holds the monitor. */
    public void lock() {
        lock.lock();
    }

    /** Lets go of the monitor if this thread holds it. */
    public void unlock() {
        if (lock.isHeldByCurrentThread()) {
            lock.unlock();
        }
    }
}
