// Stand-in for the platform's ResourceUtil (skeleton: members to be written from the callers).
package com.openpages.apps.common.util;

public class ResourceUtil {

    public static class determineErrorArguments {
    }

    public static class getAssociationStructureValues {
    }

    public static class getOrphanStatus {
    }

    public static class getViewObjectUrl {
    }

    public static class isCheckedOutByCurrentUser {
    }
}
