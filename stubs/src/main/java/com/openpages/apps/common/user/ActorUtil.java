// Stand-in for the platform web layer's user/group helpers: search criteria, display names and group kinds.
package com.openpages.apps.common.user;

import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.ActorSearchCriteria;
import com.openpages.sdk.security.ActorId;
import javax.servlet.http.HttpServletRequest;

public class ActorUtil {

    public static ActorSearchCriteria assembleSearchCriteria(ActorSelector selector, String typeName, ResourceId resourceId, String sortField, int start, int limit, HttpServletRequest request) {
        return null;
    }

    public static void setSearchConditions(ActorSearchCriteria criteria, String find) {
    }

    public static void setSearchConditions(ActorSearchCriteria criteria, String[] names) {
    }

    public static String getActorDisplayName(String actorName, HttpServletRequest request) {
        return null;
    }

    public static boolean isActorDisplayType(String displayType) {
        return false;
    }

    public static boolean isEntityGroup(ActorId groupId, HttpServletRequest request) {
        return false;
    }
}
