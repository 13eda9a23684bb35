// Stand-in for the platform's JSONUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class JSONUtil {
}
