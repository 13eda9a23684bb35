// Stand-in for the platform's QueueUtil: sets up a named work queue ("con.limit": how many of its jobs run at once).
package com.openpages.sdk.util.queue;

import java.util.Map;

public class QueueUtil {

    public static void setupQueue(String queueName, Map<String, Object> params) {
        Object limit = params == null ? null : params.get("con.limit");
        Queues.setup(queueName, limit instanceof Number ? ((Number) limit).intValue() : 1);
    }
}
