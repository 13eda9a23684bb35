// Stand-in for the platform's SessionUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class SessionUtil {
}
