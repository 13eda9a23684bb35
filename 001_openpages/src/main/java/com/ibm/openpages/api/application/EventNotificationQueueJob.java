/*
 * Sends an email-style message through the Event Notifications service as a queued background job.
 * A static block registers the job queue and builds a token cache. The cache's loader,
 * getIamToken, does two token exchanges: first the operator API key for an access token, then that
 * token for one issued to the target CRN. When the queue runs startExecution, it reads the
 * endpoint and instance ID, takes the cached token and builds a CloudEvents-style notification
 * from the EmailOptions. It then sends the notification and retries on exceptions or HTTP 429 up
 * to the configured count. The jobId set in the constructor tags every log line for the job.
 */
package com.ibm.openpages.api.application;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.gson.Gson;
import com.ibm.cloud.eventnotifications.event_notifications.v1.EventNotifications;
import com.ibm.cloud.eventnotifications.event_notifications.v1.model.NotificationCreate;
import com.ibm.cloud.eventnotifications.event_notifications.v1.model.NotificationResponse;
import com.ibm.cloud.eventnotifications.event_notifications.v1.model.SendNotificationsOptions;
import com.ibm.cloud.sdk.core.http.Response;
import com.ibm.cloud.sdk.core.security.BearerTokenAuthenticator;
import com.ibm.cloud.sdk.core.security.IamToken;
import com.openpages.aurora.common.logging.LoggerFactory;
import com.openpages.aurora.service.util.APIUtil;
import com.openpages.sdk.util.queue.IQueuable;
import com.openpages.sdk.util.queue.QueueUtil;
import com.openpages.tool.encrypt.MountedProperties;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.springframework.http.CacheControl;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;

/**
 * Event Notification queue job instance
 *
 */
class EventNotificationQueueJob implements IQueuable {
   /* Used for error messages */
   private static final String ERROR_MSG_PREAMBLE = "The following exception occurred: ";
   /* Used for registering the queue */
   public static final String QUEUE_NAME = "op.queue." + EventNotificationQueueJob.class.getName();
   /* API util used for the IAM token requests */
   private static final APIUtil API_UTIL = new APIUtil();
   /* IAM_URL endpoint */
   private static final String IAM_URL = System.getenv("IAM_URL") != null ? System.getenv("IAM_URL") : "https://iam.cloud.ibm.com";

   /**
    * Cached tokens expire 3500 seconds after they are written, so a token is fetched again within
    * about 58 minutes even if it never reports needsRefresh.
    */
   private static final int IAM_TOKEN_CACHE_EXPIRATION_IN_SEC_DEFAULT = 3500;
   private final EmailOptions emailOptions;
   private static final Log logger = LoggerFactory.getLogger();
   /* Cache holding the IAM token */
   public static final LoadingCache<String, IamToken> TOKEN_CACHE;

   static {
      final Map<String, Object> params = new HashMap<>();

      params.put("con.limit", 5);
      // The queue is registered once, when the class is initialised, so it exists before any job
      // returns QUEUE_NAME from getQueueName.
      QueueUtil.setupQueue(QUEUE_NAME, params);

      // The loader ignores its key; startExecution only ever uses the key "iam-token", so the
      // cache holds a single token.
      TOKEN_CACHE = CacheBuilder //
         .newBuilder() //
         .expireAfterWrite(IAM_TOKEN_CACHE_EXPIRATION_IN_SEC_DEFAULT, TimeUnit.SECONDS) //
         .build(new CacheLoader<String, IamToken>() {
            @Override
            public IamToken load(String key) throws Exception {
               // When getIamToken fails it returns empty, so this returns null. Guava's
               // LoadingCache rejects a null load by throwing from get, and startExecution's catch
               // counts that as a failed attempt.
               return getIamToken().orElse(null);
            }
         });
   }

   /**
    * Retrieves the IAM bearer token for the current operator api key. The bearer token contains information needed to authorize
    * actions for the target service instance.
    *
    * @return the iam token
    */
   private static Optional<IamToken> getIamToken() {
      final String TRACE_PREFIX = "EventNotificationQueueJob#getIamToken() : ";

      try {
         logger.debug(TRACE_PREFIX + "Retrieving operator IAM token");

         final String key = MountedProperties.getSecrets("OPERATOR_API_KEY");
         LinkedMultiValueMap<String, String> body = new LinkedMultiValueMap<>();

         // The first exchange uses the apikey grant to trade the operator API key, read from
         // mounted secrets, for an access token.
         body.add("grant_type", "urn:ibm:params:oauth:grant-type:apikey");
         body.add("apikey", key);

         HttpHeaders headers = new HttpHeaders();

         headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
         headers.setCacheControl(CacheControl.noCache());

         // The cast picks the HttpEntity constructor that takes a body and a header map.
         HttpEntity<LinkedMultiValueMap<String, String>> request = new HttpEntity<>(body, (MultiValueMap<String, String>) headers);
         ResponseEntity<String> response =
            API_UTIL.post(String.format("%s/identity/token", IAM_URL), request, String.class, TRACE_PREFIX + "Failed to retrieve operator IAM token");
         // Only the access token from this first response is used, as input to the second
         // exchange.
         IamToken token = new Gson().fromJson(response.getBody(), IamToken.class);

         logger.debug(TRACE_PREFIX + "retrieving service-specific IAM token");

         body = new LinkedMultiValueMap<>();

         // The second exchange uses the iam-authz grant to get a token for the identity "crn-"
         // plus OIDC_TARGET_CRN; for example, the value X gives desired_iam_id "crn-X".
         body.add("grant_type", "urn:ibm:params:oauth:grant-type:iam-authz");
         body.add("access_token", token.getAccessToken());
         body.add("desired_iam_id", String.format("crn-%s", System.getenv("OIDC_TARGET_CRN")));

         headers = new HttpHeaders();

         headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);
         headers.setCacheControl(CacheControl.noCache());

         request = new HttpEntity<>(body, (MultiValueMap<String, String>) headers);
         response =
            API_UTIL.post(String.format("%s/identity/token", IAM_URL), request, String.class, TRACE_PREFIX + "Failed to retrieve service-specific IAM token");
         token = new Gson().fromJson(response.getBody(), IamToken.class);

         // Only this second token reaches the cache; if parsing gives null, the result is empty.
         return Optional.ofNullable(token);
      }
      catch (final Exception e) {
         // Any exception in either exchange is logged here and becomes an empty result, so callers
         // never see the cause.
         logger.error(TRACE_PREFIX + "Error while retrieving IAM token", e);
         return Optional.empty();
      }
   }

   /**
    * Constructs an {@link EventNotificationQueueJob} with the specified email options.
    *
    * @param options the email options
    */
   public EventNotificationQueueJob(final EmailOptions options) {
      emailOptions = options;
      // The hash of subject, sender and recipients gets a nanoTime suffix, as in
      // "12345~987654321", so two jobs with identical content still get distinct IDs.
      jobId = String.valueOf(Objects.hash(emailOptions.getSubject(), emailOptions.getFromAddress(), emailOptions.getRecipients()));
      jobId += "~" + System.nanoTime();
   }

   /**
    * @see com.openpages.sdk.util.queue.IQueuable#getJobDescription()
    */
   @Override
   public String getJobDescription() {
      return null;
   }

   /**
    * @see com.openpages.sdk.util.queue.IQueuable#getQueueName()
    */
   @Override
   public String getQueueName() {
      return QUEUE_NAME;
   }
   
   /**
    * @see com.openpages.sdk.util.queue.IQueuable#startExecution()
    */
   @Override
   public void startExecution() throws Exception {
      int retryTimes = emailOptions.getRetryTimes();
      if(retryTimes < 1) { // If no retry times provided, then try one time
         retryTimes = 1;
      }

      // Each pass is one attempt; a break ends the job without an exception, and only the catch on
      // the last attempt throws.
      int attempt = 0;
      while(attempt< retryTimes) {
         attempt++;

         // Configuration is read again on each attempt. A missing or blank endpoint or instance ID
         // ends the job with an info log, with no retry and no exception.
         final String eventNotificationsDomain = System.getenv("EVENT_NOTIFICATIONS_ENDPOINT");
         final String eventNotificationsInstanceId = MountedProperties.getProperty("EVENT_NOTIFICATIONS_INSTANCE_ID");

         if((eventNotificationsDomain == null) || eventNotificationsDomain.trim().isEmpty()) {
            logger.info("Did not send event notification <" + jobId + "> due to missing Event Notifications domain.");
            break;
         }

         if((eventNotificationsInstanceId == null) || eventNotificationsInstanceId.trim().isEmpty()) {
            logger.info("Did not send event notification <" + jobId + "> due to missing connected Event Notifications instance ID.");
            break;
         }

         // Try to get the IAM token from the cache, if required refresh it.
         try {
            IamToken token = TOKEN_CACHE.get("iam-token");
            // needsRefresh is the token's own expiry check; invalidating the entry makes the
            // loader fetch a new token before the cache's 3500-second expiry.
            if(token.needsRefresh()) {
               TOKEN_CACHE.invalidate("iam-token");
               token = TOKEN_CACHE.get("iam-token");
            }

            // A new client is built on each attempt, so it always carries the token just taken
            // from the cache.
            final BearerTokenAuthenticator authenticator = new BearerTokenAuthenticator(token.getAccessToken());
            final EventNotifications eventNotificationsService = new EventNotifications("event_notifications", authenticator);
            eventNotificationsService.setServiceUrl(eventNotificationsDomain);
   
            // The id joins OIDC_TARGET_CRN with jobId.hashCode(), so retries within one job reuse
            // the same notification ID. The short text keeps at most 1000 characters of the body
            // and the long text 3000; a 2500-character body gives 1000 and 2500. Recipients are
            // split on commas into a JSON array without trimming, so "a,b" becomes ["a","b"].
            final NotificationCreate create = new NotificationCreate.Builder() //
               .specversion("1.0") //
               .id(String.format("%s%s", System.getenv("OIDC_TARGET_CRN"), jobId.hashCode())) //
               .source("openpages") //
               .type("com.ibm.cloud.openpages.event") //
               .ibmensourceid(System.getenv("OIDC_TARGET_CRN")) //
               .ibmendefaultshort(emailOptions.getBody().substring(0, Math.min(emailOptions.getBody().length(), 1000))) //
               .ibmendefaultlong(emailOptions.getBody().substring(0, Math.min(emailOptions.getBody().length(), 3000))) //
               .add("message_subject", emailOptions.getSubject()) //
               .add("message_html_body", emailOptions.getBody()) //
               .add("ibmenmailto", new Gson().toJson(emailOptions.getRecipients().split(","))) //
               .build();
            final SendNotificationsOptions options = new SendNotificationsOptions.Builder()  //
               .instanceId(eventNotificationsInstanceId) //
               .body(create) //
               .build();
            final Response<NotificationResponse> notificationResponse = eventNotificationsService.sendNotifications(options).execute();
   
            // Check if we encountered rate limiting
            if(attempt != retryTimes && notificationResponse.getStatusCode() == 429) {
               logger.info("Encountered rate limit while sending event notification <" + jobId + ">. Retrying in one second...");
               Thread.sleep(1 * 1000L);
            }
            // Check if notification was a success
            else if(notificationResponse.getStatusCode() >= 200 && notificationResponse.getStatusCode() <= 299) {
               logger.info(
                  "Successfully sent event notification <" + jobId + "> with response code " + notificationResponse.getStatusCode() + " and notification ID " +
                     notificationResponse.getResult().getNotificationId() + ".");
               break;
            }
            // Log an error in case of unsuccessful status codes
            else {
               logger.error("Failed to send event notification <" + jobId + "> with unsuccessful response code " + notificationResponse.getStatusCode() + ".");
               break;
            }
         }
         catch(Exception e) {
            // Exceptions are retried at once, without the sleep used for 429. On the final attempt
            // the exception is rethrown to the queue.
            if(attempt == retryTimes) { // Throw exception in case max retries were reached
               logger.error("Failed to send event notification <" + jobId + ">.");
               logger.error(ERROR_MSG_PREAMBLE, e);
               throw e;
            }
            else { // If we are not at the last retry, log error and try again
               logger.error("Failed to send event notification <" + jobId + ">. Retrying...");
               logger.error(ERROR_MSG_PREAMBLE, e);
               continue;
            }
         }
      }
   }

   /**
    * @see com.openpages.sdk.util.queue.IQueuable#log(int, java.lang.String)
    */
   @Override
   public void log(int status, String msg) {
      // Each queue status message is prefixed with this job's ID, so it can be matched with the
      // send logs.
      final StringBuffer sb = new StringBuffer();

      sb.append("EventNotificationQueueJob ID: ");
      sb.append(this.jobId);
      sb.append(" EventNotificationQueueJob Status: ");
      sb.append(status);
      sb.append(" EventNotificationQueueJob Message: ");
      sb.append(msg);
      logger.info(sb.toString());
   }

   @Override
   public String getJobId() {
      return jobId;
   }

   /**
    * jobId is set only in the constructor and never changes afterwards.
    */
   private String jobId;
}
