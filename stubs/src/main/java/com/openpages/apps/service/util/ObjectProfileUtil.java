// Stand-in for the platform's ObjectProfileUtil (skeleton: members to be written from the callers).
package com.openpages.apps.service.util;

public class ObjectProfileUtil {

    public static class getObjectTypePaths {
    }

    public static class getProfileObjectType {
    }

    public static class hasDirectRelationToParentInView {
    }
}
