// Stand-in for the platform's ResponseUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class ResponseUtil {
}
