// Stand-in for the platform's SynchronizationMonitor (skeleton: members to be written from the callers).
package com.openpages.aurora.common;

public class SynchronizationMonitor {
}
