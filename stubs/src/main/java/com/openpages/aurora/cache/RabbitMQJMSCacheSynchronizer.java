// Stand-in for the platform's RabbitMQJMSCacheSynchronizer: keeps caches of a cluster in step over RabbitMQ; one server has no such connection.
package com.openpages.aurora.cache;

import com.rabbitmq.client.Connection;

public class RabbitMQJMSCacheSynchronizer {

    /** The synchronizer's connection; null, as a single server opens none (callers then open their own). */
    public static Connection getConnection() {
        return null;
    }
}
