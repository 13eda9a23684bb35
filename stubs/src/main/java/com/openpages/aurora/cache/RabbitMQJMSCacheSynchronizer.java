// Stand-in for the platform's RabbitMQJMSCacheSynchronizer (skeleton: members to be written from the callers).
package com.openpages.aurora.cache;

public class RabbitMQJMSCacheSynchronizer {
}
