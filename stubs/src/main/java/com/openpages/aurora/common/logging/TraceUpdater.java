// Stand-in for the platform's TraceUpdater (skeleton: members to be written from the callers).
package com.openpages.aurora.common.logging;

public class TraceUpdater {
}
