// Stand-in for the platform's QueueUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.util.queue;

public class QueueUtil {
}
