// Stand-in for the platform's Queues: the named work queues, each running its jobs on its own threads.
package com.openpages.sdk.util.queue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class Queues {

    private static final Map<String, ExecutorService> QUEUES = new ConcurrentHashMap<String, ExecutorService>();
    private static final Map<String, QueueJob> JOBS = new ConcurrentHashMap<String, QueueJob>();

    static synchronized void setup(final String queueName, int concurrency) {
        if (!QUEUES.containsKey(queueName)) {
            QUEUES.put(queueName, Executors.newFixedThreadPool(Math.max(concurrency, 1), new ThreadFactory() {
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, queueName);
                    thread.setDaemon(true);
                    return thread;
                }
            }));
        }
    }

    /** Registers the job in the named queue (set up with one thread when it was never set up). */
    public static void addQueue(String queueName, String jobId, QueueJob job) {
        setup(queueName, 1);
        job.setQueue(queueName, jobId);
        JOBS.put(jobId, job);
    }

    static ExecutorService executor(String queueName) {
        setup(queueName, 1);
        return QUEUES.get(queueName);
    }

    static void finished(String jobId) {
        JOBS.remove(jobId);
    }

    /** The queued or running job with this id, or null. */
    public static QueueJob getJob(String jobId) {
        return JOBS.get(jobId);
    }
}
