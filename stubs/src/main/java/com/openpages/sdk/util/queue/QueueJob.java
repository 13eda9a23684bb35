// Stand-in for the platform's QueueJob (skeleton: members to be written from the callers).
package com.openpages.sdk.util.queue;

public class QueueJob {
}
