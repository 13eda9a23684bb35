// Stand-in for the platform's CacheListenerNotifier: tells the other servers of a cluster about events; this stand-in is one server, so there is no one to tell.
package com.openpages.aurora.cache;

public class CacheListenerNotifier {

    /** Asks the other servers to collect their logs for the process; with a single server there are none. */
    public static void notifyLogCollector(String processId) {
    }
}
