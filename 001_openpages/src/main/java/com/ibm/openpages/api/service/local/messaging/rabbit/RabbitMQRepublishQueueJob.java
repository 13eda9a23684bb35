package com.ibm.openpages.api.service.local.messaging.rabbit;

import com.openpages.sdk.util.queue.IQueuable;
import com.openpages.sdk.util.queue.QueueUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;

public class RabbitMQRepublishQueueJob implements IQueuable {

  // job id, taken from the message's publish sequence number
  private final String jobId;

  private Log logger;

  // set up a queue for this job to run under
  public static final String QUEUE_NAME = "op.queue." + RabbitMQRepublishQueueJob.class.getName();

  static {
    Map<String, Object> params = new HashMap<String, Object>();
    // At most 100 republish jobs run at the same time in this queue.
    params.put("con.limit", getMaxConcurrency());
    QueueUtil.setupQueue(QUEUE_NAME, params);
  }

  private IMQEventMessage eventMessage;

  public RabbitMQRepublishQueueJob(long sequenceNumber, IMQEventMessage eventMessage) {
    this.eventMessage = eventMessage;
    // The publish sequence number doubles as the job id, so nacks on one channel give distinct
    // ids.
    this.jobId = String.valueOf(sequenceNumber);
  }

  /**
   * the short description that will be used when logging the jobs execution
   *
   * @return job description
   */
  @Override
  public String getJobDescription() {
    return "Republish RabbitMQ messages that failed.";
  }

  /**
   * get the name of the queue for this job to run under (should be consistent for all jobs in the queue)
   *
   * @return job queue name
   */
  @Override
  public String getQueueName() {
    return "op.queue." + getClass().getName();
  }

  /**
   * Republishes the event message through {@link RabbitMQMessageHandler#send(IMQEventMessage)}.
   *
   * @throws Exception
   *             if the message cannot be handed over for publishing
   */
  @Override
  public void startExecution() throws Exception {
    // send only publishes when the running thread has a transaction. Otherwise this job does
    // nothing.
    RabbitMQMessageHandler.send(eventMessage);
  }

  /**
   * Job-specific logging is not used by this job.
   */
  @Override
  public void log(final int status, final String msg) {
  }

  private static final int getMaxConcurrency() {
    return 100;
  }

  public String getJobId() {
    return jobId;
  }
}
