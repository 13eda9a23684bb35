// Stand-in for the platform's ObjectLockUtil (skeleton: members to be written from the callers).
package com.openpages.apps.service.util;

public class ObjectLockUtil {
}
