// Stand-in for the platform's SchdOPJobScheduleId (skeleton: members to be written from the callers).
package com.openpages.aurora.common.objectid;

public class SchdOPJobScheduleId {
}
