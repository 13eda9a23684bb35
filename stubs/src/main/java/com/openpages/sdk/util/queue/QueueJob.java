// Stand-in for the platform's QueueJob: runs a queued job in its queue (or at once in the caller's thread), logging start, end or failure to the job.
package com.openpages.sdk.util.queue;

import java.util.concurrent.Future;

public class QueueJob {

    public static final int STARTED = 1;
    public static final int COMPLETED = 2;
    public static final int FAILED = 3;

    private final IQueuable job;
    private final boolean inQueue;
    private String queueName;
    private String jobId;
    private Future<?> future;

    /** With inQueue the job runs on its queue's threads, else in the thread that starts it. */
    public QueueJob(IQueuable job, boolean inQueue) {
        this.job = job;
        this.inQueue = inQueue;
        this.queueName = job.getQueueName();
        this.jobId = job.getJobId();
    }

    void setQueue(String queueName, String jobId) {
        this.queueName = queueName;
        this.jobId = jobId;
    }

    public IQueuable getJob() {
        return job;
    }

    public void start() {
        if (inQueue) {
            future = Queues.executor(queueName).submit(this::run);
        }
        else {
            run();
        }
    }

    /** Whether the job has run (or failed). */
    public boolean isDone() {
        return future == null || future.isDone();
    }

    private void run() {
        try {
            job.log(STARTED, "started");
            job.startExecution();
            job.log(COMPLETED, "completed");
        }
        catch (Exception e) {
            job.log(FAILED, String.valueOf(e.getMessage()));
        }
        finally {
            if (jobId != null) {
                Queues.finished(jobId);
            }
        }
    }
}
