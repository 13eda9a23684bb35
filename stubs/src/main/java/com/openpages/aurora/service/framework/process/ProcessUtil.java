// Stand-in for the platform's ProcessUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.service.framework.process;

public class ProcessUtil {
}
