// Stand-in for the platform's ObjectTypeUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.objecttype;

public class ObjectTypeUtil {

    public static class getContentType {
    }

    public static class getValidFileExtensions {
    }
}
