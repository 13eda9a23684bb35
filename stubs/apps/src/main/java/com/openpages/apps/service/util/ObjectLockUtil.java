// Stand-in for the platform's lock helper: whether an object is locked by a lock set on it (not one it takes from a locked tree above it).
package com.openpages.apps.service.util;

import com.openpages.sdk.repository.RepositoryStore;
import com.openpages.sdk.repository.Resource;
import com.openpages.sdk.repository.ResourceLock;
import com.openpages.sdk.repository.ResourceSummary;

public class ObjectLockUtil {

    public static boolean isExplict(Resource resource) {
        return isExplict((ResourceSummary) resource);
    }

    public static boolean isExplict(ResourceSummary summary) {
        for (ResourceLock lock : RepositoryStore.getInstance().getLocks(summary.getResourceId(), null)) {
            if (!lock.getIsInherited()) {
                return true;
            }
        }
        return false;
    }
}
