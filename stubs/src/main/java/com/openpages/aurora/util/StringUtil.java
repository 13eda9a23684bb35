// Stand-in for the platform's StringUtil (skeleton: members to be written from the callers).
package com.openpages.aurora.util;

public class StringUtil {
}
