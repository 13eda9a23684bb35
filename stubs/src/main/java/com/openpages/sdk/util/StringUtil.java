// Stand-in for the platform's StringUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.util;

public class StringUtil {
}
