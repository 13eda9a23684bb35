/*
 * Publishes event messages to a RabbitMQ topic exchange after the enclosing transaction commits,
 * and republishes those the broker rejects. send registers a transaction synchronization. On
 * commit it lazily runs initialize, which borrows or opens one connection. getChannel then builds
 * a single confirm-mode channel that declares the exchange, a queue and a catch-all binding, and
 * installs the confirm listener. Each publish records its sequence number in outstandingConfirms:
 * acks remove entries, and nacks hand them to RabbitMQRepublishQueueJob, whose execution calls
 * send again. All state is static, so every caller shares one connection, channel, mapper and set
 * of counters.
 */
package com.ibm.openpages.api.service.local.messaging.rabbit;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.openpages.api.logging.LoggerFactory;
import com.openpages.aurora.cache.RabbitMQJMSCacheSynchronizer;
import com.openpages.aurora.common.AuroraEnv;
import com.openpages.aurora.common.Environment;
import com.openpages.aurora.service.framework.ITransactionManager;
import com.openpages.aurora.service.framework.TransactionManagerHelper;
import com.openpages.aurora.util.StringUtil;
import com.openpages.sdk.admin.registry.Registry;
import com.openpages.sdk.util.queue.QueueJob;
import com.openpages.sdk.util.queue.Queues;
import com.openpages.tool.encrypt.CryptUtil;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.BuiltinExchangeType;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.ConfirmCallback;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;
import com.rabbitmq.client.ShutdownListener;
import com.rabbitmq.client.ShutdownSignalException;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.LongBinaryOperator;

import javax.net.ssl.SSLContext;
import javax.transaction.Status;
import javax.transaction.Synchronization;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.logging.Log;

/**
 * Class for managing connection to RabbitMQ instance, constructing and publishing messages according to the
 * configured exchange and queue.
 */
public class RabbitMQMessageHandler {

  /**
   * RabbitMQ connection for this instance of Aurora/OpenPages
   */
  private static Connection connection;

  /**
   * Boolean for indicating if publishing messages to RabbitMQ has been enabled
   */
  private static AtomicBoolean isEnabled = new AtomicBoolean(Boolean.FALSE);
  /**
   * Used for synchronizing access to multi-threaded channel creation. Setters are handled via {@link #getChannel()},
   * decoupling the operation and the instance stored in the reference
   */
  private static AtomicReference<Channel> channelRef = new AtomicReference<Channel>();
  /**
   * The name of the exchange used by this instance of Aurora/OpenPages
   */
  private static String exchangeName;
  /**
   * Flag to check if class is initialized
   */
  private static AtomicBoolean isInitialized = new AtomicBoolean();

  /**
   * Shared serializer for outgoing messages. initialize sets its UTC date format and field
   * visibility before the first publish, and getMapper hands this same instance to other code.
   */
  private static ObjectMapper objectMapper = new ObjectMapper();

  private static final Log logger = LoggerFactory.getLoggerFactory().getLogger();

  /**
   * Counters for tracking statistics related to constructing and sending of messages
   */
  private static final AtomicLong runningTotal = new AtomicLong();
  /**
   * Counts commit callbacks that reached the timing step, early returns included. It is
   * incremented before the average is computed, so the division in send never divides by zero.
   */
  private static final AtomicLong totalMessages = new AtomicLong();

  /**
   * Map used to track messages being sent to rabbitmq. Upon sending message, registers in map with sequenceNumber for
   * tracking. We will attempt to republish messages that have been nack'd by rabbitmq
   */
  private static final ConcurrentNavigableMap<Long, IMQEventMessage> outstandingConfirms = new ConcurrentSkipListMap<Long, IMQEventMessage>();

  /*
   * SaaS account CRN and deployment ID, read from the environment
   */
  private static final String saasClientAccountCRN = System.getenv("OIDC_TARGET_CRN");
  /**
   * Read once at class load. On SaaS it becomes the instance segment of every routing key, and an
   * empty segment is used when it is not set.
   */
  private static final String saasDeploymentID = System.getenv("OP_DEPLOYMENT_ID");
  /**
   * Stays empty unless the static block below extracts a value; it is the account segment of
   * routing keys on SaaS.
   */
  private static String saasAccountId = "";

  /*
   * Extract Account ID from SaaS CRN for usage in routing key
   */
  static {
    if (StringUtil.isGood(saasClientAccountCRN)) {
      String[] crnParts = saasClientAccountCRN.split(":");
      // Takes the seventh colon-separated field and drops its first two characters, so a field of
      // a/12345 gives 12345. A value with fewer than seven fields throws here and fails class
      // initialization.
      saasAccountId = crnParts[6].substring(2);
      logger.trace("SAAS Account ID: " + saasAccountId);
    }
  }

  /**
   * Reads the RabbitMQ configuration and opens the connection once; does nothing when publishing is disabled.
   */
  public static synchronized void initialize(boolean isAMQPEnabled) throws Exception {
    // The method holds the class lock, so concurrent commit callbacks run the setup once and later
    // calls return at once.
    if (isInitialized.get() == true) {
      return;
    }

    // The flag is reread from the property on every call until setup succeeds, so enabling it
    // later takes effect on the next commit.
    Boolean enabled = Boolean.parseBoolean(AuroraEnv.getProperty("rabbitmq.updates.enabled", "false"));
    isEnabled.set(enabled);

    // isInitialized stays false on this path, so the commit callback in send returns without
    // publishing.
    if (isEnabled.get() == false) {
      logger.error(
          "The RabbitMQ event handler was called but the RabbitMQ configuration is not enabled. Please ensure aurora.properties is populated with the required configuration.");
      return;
    }

    logger.trace("Initializing RabbitMQ for publishing public events START...");
    // exchangeName is shared static state that getChannel and every publish read.
    exchangeName = AuroraEnv.getProperty("rabbitmq.updates.exchange.name");
    String queueName = AuroraEnv.getProperty("rabbitmq.updates.objects.queue.name");
    String routingKey = "#";

    try {

      // A connection already opened by the cache synchronizer is reused; only when it returns null
      // is a separate connection opened from the rabbitmq.* properties.
      connection = RabbitMQJMSCacheSynchronizer.getConnection();
      if (connection == null) {
        connection = getLocalConnection();
      }

      initializeObjectMapper();

      // Set only after the connection and mapper are ready. If anything above throws, the flag
      // stays false and the next call retries the whole setup.
      isInitialized.set(true);

    }

    finally {
      logger.trace("RabbitMQ configuration: \n " + "exchangeName = " + exchangeName + " \n " + "queueName = " + queueName
          + " \n " + "routingKey = " + routingKey + ". \n");

      logger.trace("Initializing RabbitMQ for publishing public events END.");
    }
  }

  private static void addCallBackListener() {
    // Ack handler: with multiple set, the broker confirms every sequence number up to this one, so
    // the inclusive head view is cleared, which removes those entries from the backing map.
    ConfirmCallback cleanOutstandingConfirms = (sequenceNumber, multiple) -> {
      if (multiple) {
        ConcurrentNavigableMap<Long, IMQEventMessage> confirmed = outstandingConfirms
            .headMap(Long.valueOf(sequenceNumber), true);
        confirmed.clear();
      } else {
        outstandingConfirms.remove(Long.valueOf(sequenceNumber));
      }
    };

    Channel channel = getChannel();
    // The second argument is the nack handler. It must read the entries before the shared ack
    // cleanup runs at its end, or the messages to republish would already be gone.
    channel.addConfirmListener(
        cleanOutstandingConfirms,
        (sequenceNumber, multiple) -> {
          IMQEventMessage eventMessage = outstandingConfirms.get(sequenceNumber);
          if (logger.isTraceEnabled()) {
            logger.trace(
                MessageFormat.format(
                    "Message with body {0} has been nack-ed. Sequence number: {1}, multiple: {2}. Message will be re-attempted\n",
                    objectMapper.writeValueAsString(eventMessage.getMessage()),
                    sequenceNumber,
                    multiple));
          }

          // Each nack-ed message is handed to a queue job keyed by its sequence number. With multiple
          // set, every outstanding entry up to and including this number is covered. The entries
          // are then removed exactly as an ack would remove them.
          ConcurrentNavigableMap<Long, IMQEventMessage> nacked = multiple
              ? outstandingConfirms.headMap(Long.valueOf(sequenceNumber), true)
              : outstandingConfirms.subMap(Long.valueOf(sequenceNumber), true, Long.valueOf(sequenceNumber), true);
          for (Map.Entry<Long, IMQEventMessage> entry : nacked.entrySet()) {
            RabbitMQRepublishQueueJob job = new RabbitMQRepublishQueueJob(entry.getKey(), entry.getValue());
            QueueJob queuedJob = new QueueJob(job, true);
            // Each job is registered in the republish queue under its sequence number as ID; that
            // queue's concurrency limit is set up by the job class.
            Queues.addQueue(RabbitMQRepublishQueueJob.QUEUE_NAME, job.getJobId(), queuedJob);
            try {
              // A failure to start one job is logged, and the loop continues with the remaining
              // nack-ed entries.
              queuedJob.start();
            } catch (Exception e) {
              logger.error("Could not republish unacked RabbitMQ message", e);
            }
          }
          // Removing the entries after scheduling keeps a later ack or nack for the same numbers
          // from finding them again.
          cleanOutstandingConfirms.handle(sequenceNumber, multiple);
        });
  }

  private static void initializeObjectMapper() {
    // Dates are written as UTC text in this pattern rather than as numeric timestamps.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS'Z'");
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    objectMapper.setDateFormat(sdf);
    // Fields are read directly whatever their access modifier, so a property appears in the JSON
    // without a getter.
    objectMapper.setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
  }

  /**
   * Registers a transaction synchronization that publishes the RabbitMQ message after the transaction commits.
   *
   * @param messageToSend
   *            Message to publish to exchange. Passing a null will result in a failure
   * @throws Exception
   *             if the transaction cannot be obtained or the synchronization cannot be registered
   */
  public static void send(final IMQEventMessage messageToSend) throws Exception {
    ITransactionManager trnMgr = TransactionManagerHelper.getTransactionManager();

    // Without a current transaction nothing is registered, and the message is not published.
    if (trnMgr != null && trnMgr.getTransaction() != null) {
      trnMgr.getTransaction().registerSynchronization(
          new Synchronization() {
            public void beforeCompletion() {}

            // Publishing runs only when the transaction has committed.
            public void afterCompletion(int status) {
              // Rolled-back or otherwise unfinished transactions drop the message, so only
              // committed changes produce events.
              if (status != Status.STATUS_COMMITTED) {
                return;
              }
              /*
               * Tracks time to construct and send messages to queue
               */
              StopWatch opTimer = new StopWatch();

              String message = null;
              Channel channel = null;
              long publishSeqNumber = -1;
              try {
                // Runs setup on the first commit that needs it. A setup failure throws into the
                // catch below, and a disabled configuration leaves isInitialized false for the
                // check that follows.
                initialize(Boolean.parseBoolean(AuroraEnv.getProperty("rabbitmq.updates.enabled", "false")));

                if (!isInitialized.get())
                  return;

                opTimer.start();
                try {
                  // The whole message object is serialized, using the field visibility set in
                  // initializeObjectMapper.
                  message = objectMapper.writeValueAsString(messageToSend);
                }

                catch (JsonProcessingException e) {
                  logger.error("Failed to serialize event message - message is not sent");
                  return;
                }

                String routingKey = constructRoutingKey(messageToSend);

                logger.trace("Message Routing Key:" + routingKey);
                logger.trace("Message: " + message);

                channel = getChannel();

                // Locking the shared channel keeps reading the next sequence number and publishing
                // together. The number stored in outstandingConfirms is then the one the broker
                // acks or nacks for this message.
                synchronized (channel) {
                  // get sequenceNumber of message to publish and log in map for tracking
                  publishSeqNumber = channel.getNextPublishSeqNo();
                  // The entry is recorded before publishing, so a confirm that arrives right after
                  // basicPublish can already find it.
                  outstandingConfirms.put(publishSeqNumber, messageToSend);

                  // TTL in milliseconds from the registry. The default 86400000 is 24 hours, after
                  // which an unconsumed message expires.
                  String messageTTL = Registry.getStringValue(
                      "/OpenPages/Platform/Messaging/RabbitMQ/Message Time To Live (TTL)", "86400000");

                  // Delivery mode 2 marks the message persistent, so a durable queue keeps it
                  // across broker restarts.
                  AMQP.BasicProperties queueProperties = new AMQP.BasicProperties.Builder()
                      .expiration(messageTTL)
                      .deliveryMode(2)
                      .build();
                  channel.basicPublish(exchangeName, routingKey, queueProperties, message.getBytes());
                }
                logger.trace("Message sent successfully!");
              }

              catch (Exception e) {
                logger.error("Message that failed to be added to RabbitMQ: " + message, e);
                // The entry is removed only if it was recorded; -1 means the failure happened
                // before a sequence number was taken.
                if (publishSeqNumber >= 0) {
                  outstandingConfirms.remove(publishSeqNumber);
                }
                return;
              }

              finally {
                if (opTimer.isStarted()) {
                  opTimer.stop();
                }
                // Runs on every path past the commit check, so early returns count as messages and
                // add zero time, since an unstarted stop watch reports zero nanoseconds.
                totalMessages.getAndIncrement();
                runningTotal.getAndAccumulate(opTimer.getNanoTime(),
                    new LongBinaryOperator() {
                      @Override
                      public long applyAsLong(long left, long right) {
                        return left + right;
                      }
                    });
                logger.trace("Time to construct and send message in nanoseconds: " + opTimer.getNanoTime());
                // Integer division truncates: totals of 3000000 ns over 3 messages log an average
                // of 1000000 ns.
                logger.trace("Running Average time to construct and send message in nanoseconds: "
                    + (runningTotal.get() / totalMessages.get()));
              }
            }
          });
    }
  }

  public static ObjectMapper getMapper() {
    return objectMapper;
  }

  /**
   * Constructs the Routing Key for each message. The Routing Key is composed by:
   * VERSION.ACCOUNT.%ACCOUNTID%.INSTANCE.%INSTANCE NAME%.TYPE.%EVENT TYPE%.PARENT.%PARENT TYPE%.OBJECT.%OBJECT
   * TYPE%.ID.%OBJECT ID%.%ACTION%
   */
  private static String constructRoutingKey(final IMQEventMessage eventMessage) {
    // A null parent type becomes an empty segment below, leaving two adjacent dots in the key.
    String parentType = eventMessage.getMessage().getDetails().getParentType();

    String instanceName = Environment.getOpenpagesInstanceName();
    if (com.ibm.openpages.api.service.local.resource.actions.StringUtil.isGood(instanceName)) {
      if (AuroraEnv.isCloudPak()) {
        // On Cloud Pak the name is cut between index 10 and the first -sts-, so
        // 0123456789abc-sts-0 becomes abc.
        instanceName = instanceName.substring(10, instanceName.indexOf("-sts-"));
      } else if (!AuroraEnv.isSaaS()) {
        // Outside SaaS, everything from the last occurrence of Server onwards is dropped, so
        // opappServer becomes opapp. A name without Server makes lastIndexOf return -1, and
        // substring then throws.
        instanceName = instanceName.substring(0, instanceName.lastIndexOf("Server"));
      } else if (AuroraEnv.isSaaS()) {
        // For SaaS, the deployment ID is used as the instance name
        if (StringUtil.isGood(saasDeploymentID)) {
          instanceName = saasDeploymentID;
        } else {
          instanceName = "";
        }
      }
    }

    // sets accountId for on-prem instances
    String accountId = "999";
    // On-prem keys always carry 999; SaaS keys carry the ID taken from the CRN, which may be
    // empty.
    if (AuroraEnv.isSaaS()) {
      accountId = saasAccountId;
    }

    // With account 999, instance opapp, type T, no parent, object O, id 42 and action A, the key
    // is v1.account.999.instance.opapp.type.T.parent..object.O.id.42.A.
    String routingKey = new StringBuilder().append("v1.account.")
        .append(accountId)
        .append(".")
        .append("instance")
        .append(".")
        .append(instanceName)
        .append(".")
        .append("type")
        .append(".")
        .append(eventMessage.getType())
        .append(".")
        .append("parent")
        .append(".")
        .append(parentType != null ? parentType : "")
        .append(".")
        .append("object")
        .append(".")
        .append(eventMessage.getObjectType())
        .append(".")
        .append("id")
        .append(".")
        .append(eventMessage.getMessage().getDetails().getId())
        .append(".")
        .append(eventMessage.getAction())
        .toString();

    return routingKey;
  }

  /**
   * Keeps the length but masks every second character for logs: admin becomes a*m*n, an empty
   * string stays empty and null stays null.
   */
  private static String replaceAlternativesWithAsterisk(String input) {
    if (input != null) {
      StringBuilder sb = new StringBuilder();
      boolean isAlternate = false;
      for (int i = 0; i < input.length(); i++) {
        if (isAlternate) {
          sb.append('*');
          isAlternate = false;
        } else {
          sb.append(input.charAt(i));
          isAlternate = true;
        }
      }
      return sb.toString();
    } else {
      return null;
    }
  }

  private static Connection getLocalConnection() {
    class RabbitMQConnection {
      public Connection create(String rabbitMQHost, String rabbitMQUser, String rabbitMQPassword,
          String rabbitMQAMQPSPort) throws KeyManagementException, NoSuchAlgorithmException, IOException,
          TimeoutException {

        ConnectionFactory factory = new ConnectionFactory();
        factory.setHost(rabbitMQHost);
        // A non-numeric port throws NumberFormatException, which is not among the caught types and
        // so propagates unwrapped.
        factory.setPort(Integer.parseInt(rabbitMQAMQPSPort));

        factory.setUsername(rabbitMQUser);
        factory.setPassword(rabbitMQPassword);

        // Automatic recovery lets the client reopen the connection and its channels after a
        // network failure.
        factory.setAutomaticRecoveryEnabled(true);
        // The connection uses TLS with the JVM's default SSL context.
        factory.useSslProtocol(SSLContext.getDefault());

        Connection conn = factory.newConnection();
        return conn;
      }
    }

    String rabbitMQHost = AuroraEnv.getProperty("rabbitmq.host");
    String rabbitMQUser = null;
    String rabbitMQAMQPSPort = AuroraEnv.getProperty("rabbitmq.amqps.port");

    try {
      // The password is always decrypted; the user name is decrypted only on SaaS.
      String rabbitMQPassword = CryptUtil.decrypt(
          AuroraEnv.getProperty("rabbitmq.password"));

      // the user is stored encrypted on SaaS
      if (AuroraEnv.isSaaS()) {
        rabbitMQUser = CryptUtil.decrypt(
            AuroraEnv.getProperty("rabbitmq.user"));
      } else {
        rabbitMQUser = AuroraEnv.getProperty("rabbitmq.user");
      }

      RabbitMQConnection rabbitmqConnection = new RabbitMQConnection();
      Connection connection = rabbitmqConnection.create(rabbitMQHost, rabbitMQUser, rabbitMQPassword,
          rabbitMQAMQPSPort);

      return connection;
    } catch (KeyManagementException | NoSuchAlgorithmException | IOException | TimeoutException e) {
      com.openpages.aurora.common.logging.LoggerFactory.getLogger()
          .error("Error while confiquring RabbitMQ for OpenPages", e);
      // The wrapped exception carries the host, port and masked user, but never the password, and
      // it replaces the checked causes with OPEventException.
      throw new OPEventException(
          "Error while confiquring RabbitMQ for OpenPages Trigger. \n " + " \n " + "rabbitMQHost = " + rabbitMQHost
              + " \n " + "rabbitMQUser = " + replaceAlternativesWithAsterisk(rabbitMQUser) + " \n "
              + "rabbitMQPassword = ***** \n " + "rabbitMQAMQPSPort = " + rabbitMQAMQPSPort + ". \n "
              + "Exception message is " + e.getMessage());
    } finally {
      logger.trace(
          "RabbitMQ configuration: \n " + " rabbitMQHost = " + rabbitMQHost + " \n " + "rabbitMQUser = "
              + replaceAlternativesWithAsterisk(rabbitMQUser) + " \n " + "rabbitMQPassword = ***** \n "
              + "rabbitMQAMQPSPort = " + rabbitMQAMQPSPort + ". \n");

      logger.trace("Initializing RabbitMQ for publishing public events END.");
    }
  }

  /**
   * Lazily creates the single shared channel with double-checked locking. The unlocked read covers
   * the common case, and the second read under the lock stops two threads from each creating a
   * channel. Returns null while no connection exists.
   */
  private static Channel getChannel() {
    String queueName = AuroraEnv.getProperty("rabbitmq.updates.objects.queue.name");
    String routingKey = "#";
    Channel channel = channelRef.get();
    if (channel == null) {
      synchronized (channelRef) {
        try {
          channel = channelRef.get();
          if (channel == null && connection != null) {
            // The reference is set before the listener is added because addCallBackListener calls
            // getChannel, which must find this channel rather than create another.
            channelRef.set(connection.createChannel());
            channel = channelRef.get();

            if (channel != null) {
              // Confirm mode is switched on before any publish, so the sequence numbers and ack or
              // nack callbacks track every message.
              channel.confirmSelect();
              addCallBackListener();
              // Declares a durable topic exchange and a durable, non-exclusive, auto-delete queue.
              // The queue is bound with #, which matches every routing key, so it receives all
              // published events.
              channel.exchangeDeclare(exchangeName, BuiltinExchangeType.TOPIC, true);
              channel.queueDeclare(queueName, true, false, true, null);
              channel.queueBind(queueName, exchangeName, routingKey);
              channel.addShutdownListener(
                  new ShutdownListener() {
                    @Override
                    public void shutdownCompleted(ShutdownSignalException cause) {
                      logger.error("The current RabbitMQ channel was shutdown.", cause.getCause());
                      // Clearing the reference makes the next getChannel call build and configure
                      // a fresh channel.
                      channelRef.set(null);
                    }
                  });
            }
          }
        } catch (IOException e) {
          logger.error("Could not create a channel for exchange/queue, " + exchangeName + "/" + queueName, e);
          // A channel created before the failing declaration is closed and cleared, so the next
          // call starts over.
          if (channelRef.get() != null) {
            try {
              channelRef.get().close();
              channelRef.set(null);
            } catch (Exception ex) {
              logger.error("Could not close RabbitMQ channel on channel creation failure. ", ex);
            }
          }
          throw new OPEventException("Could not create a channel for the specified exchange and queue");
        }
      }
    }
    return channel;
  }
}
