// Stand-in for the platform's ObjectTypeUtil (skeleton: members to be written from the callers).
package com.openpages.apps.service.util;

public class ObjectTypeUtil {
}
