// Stand-in for the platform's LoggerUtilExtended (skeleton: members to be written from the callers).
package com.openpages.ext.solutions.common;

public class LoggerUtilExtended {
}
