// Stand-in for the platform's ObjectUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.application.util;

public class ObjectUtil {
}
