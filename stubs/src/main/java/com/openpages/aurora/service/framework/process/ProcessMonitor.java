// Stand-in for the platform's ProcessMonitor (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework.process;

public class ProcessMonitor {
}
