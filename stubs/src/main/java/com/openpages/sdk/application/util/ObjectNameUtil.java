// Stand-in for the platform's ObjectNameUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.application.util;

public class ObjectNameUtil {
}
