// Stand-in for the platform's IQueuable: a job that runs in a named work queue.
package com.openpages.sdk.util.queue;

public interface IQueuable {

    String getJobId();

    String getJobDescription();

    String getQueueName();

    void startExecution() throws Exception;

    /** Records a status of the job (QueueJob.STARTED, COMPLETED, FAILED) with a message. */
    void log(int status, String msg);
}
