// Stand-in for the platform's LogUtils (skeleton: members to be written from the callers).
package com.openpages.aurora.common.logging;

public class LogUtils {
}
