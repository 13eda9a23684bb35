// Stand-in for the platform's LoggerFactory (skeleton: members to be written from the callers).
package com.openpages.aurora.common.logging;

public class LoggerFactory {

    public static class getLogger {
    }
}
