/*
 * Wraps one prepared MIME message as a queue job that sends it over the mail transport, retrying
 * up to the count in its EmailOptions. Loading the class registers its queue once, with a
 * concurrency limit of 100 jobs. EmailUtil then builds one job per message, adds it to that queue
 * under its job id and starts it. The job id appears in every log line, tying each attempt back to
 * one message.
 */
package com.ibm.openpages.api.application;

import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.sdk.util.queue.IQueuable;
import com.openpages.sdk.util.queue.QueueUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.mail.Transport;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;

class EmailQueueJob implements IQueuable {
    private static final String ERROR_MSG_PREAMBLE = "The following exception occurred: ";

    public static final String QUEUE_NAME = "op.queue." + EmailQueueJob.class.getName();

    private String jobId;
    private MimeMessage emailMessage;
    private EmailOptions emailOptions;

    private Log logger = LoggerFactory.getLogger();

    // Register the queue that this job will run in.
    static {
        Map<String, Object> params = new HashMap<String, Object>();

        // concurrency limit of the queue
        params.put("con.limit", getMaxConcurrency());
        QueueUtil.setupQueue(QUEUE_NAME, params);
    }

    /**
     * Create an Email Queue Job
     * @param emailMessage Message object
     * @param options EmailOptions object containing the values to be utilized to send an email
     */
    public EmailQueueJob(MimeMessage emailMessage, EmailOptions options) {
        this.emailMessage = emailMessage;
        this.emailOptions = options;
        // The id is the hash of subject, sender and recipients plus a nanosecond timestamp, giving
        // a value shaped like 12345~98765432100; the same message sent twice shares the prefix but
        // differs in the suffix.
        this.jobId = String.valueOf(Objects.hash (
                emailOptions.getSubject(),
                emailOptions.getFromAddress(),
                emailOptions.getRecipients()));
        this.jobId = this.jobId + "~" + System.nanoTime();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJobId() {
        return this.jobId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getJobDescription() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getQueueName() {
        return QUEUE_NAME;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void log(int status, String msg) {
        StringBuffer sb = new StringBuffer();
        sb.append("EmailQueueJob ID: "); sb.append(this.jobId);
        sb.append(" EmailQueueJob Status: "); sb.append(status);
        sb.append(" EmailQueueJob Message: "); sb.append(msg);
        this.logger.info(sb.toString());

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void startExecution() throws Exception {
        int retryTimes = this.emailOptions.getRetryTimes();
        // A retry count of zero or below still allows one send attempt.
        if (retryTimes < 1) {
            retryTimes = 1;
        }

        boolean resend = true;
        int retry = 0;
        while (resend) {
            try {
                retry = retry + 1;
                Transport.send(this.emailMessage);
                resend = false;
            } catch (Exception e) {
                // With retryTimes 3, the first and second failures are logged and the loop tries
                // again at once with no pause; the third failure is logged and rethrown to the
                // queue.
                if (retry >= retryTimes) {
                    resend = false;  // reach max retry times.
                    logger.error("Faild to send email <" + this.jobId + ">.");
                    logger.error(ERROR_MSG_PREAMBLE, e);
                    throw e;
                } else {
                    logger.error("Faild to send email <" + this.jobId + ">. It will re-send the email.");
                    logger.error(ERROR_MSG_PREAMBLE, e);
                }
            }
        }
    }

    private static final int getMaxConcurrency() {
        return 100;
    }

}
