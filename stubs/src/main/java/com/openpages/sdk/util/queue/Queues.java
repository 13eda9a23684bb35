// Stand-in for the platform's Queues (skeleton: members to be written from the callers).
package com.openpages.sdk.util.queue;

public class Queues {
}
