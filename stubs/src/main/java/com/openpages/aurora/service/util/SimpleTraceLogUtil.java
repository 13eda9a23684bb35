// Stand-in for the platform's SimpleTraceLogUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.util;

public class SimpleTraceLogUtil {
}
