// Stand-in for the platform's lock helper: whether an object is locked explicitly by a user.
package com.openpages.apps.service.util;

import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceSummary;

public class ObjectLockUtil {

    public static boolean isExplict(Resource resource) {
        return false;
    }

    public static boolean isExplict(ResourceSummary summary) {
        return false;
    }
}
