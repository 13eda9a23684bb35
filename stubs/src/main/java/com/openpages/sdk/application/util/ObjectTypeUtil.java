// Stand-in for the platform's ObjectTypeUtil (skeleton: members to be written from the callers).
package com.openpages.sdk.application.util;

public class ObjectTypeUtil {
}
