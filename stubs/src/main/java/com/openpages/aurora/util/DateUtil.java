// Stand-in for the platform's DateUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.util;

public class DateUtil {
}
