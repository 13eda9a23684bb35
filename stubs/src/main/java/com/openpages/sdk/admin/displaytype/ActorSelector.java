// Stand-in for the platform's user/group selector display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.aurora.cache.UserGroupCache;
import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.valueobject.GroupVO;
import com.openpages.sdk.common.ObjectId;

import java.util.Map;

public class ActorSelector extends AbstractDisplayType {

    public ActorSelector(ObjectId displayTypeId, Map<String, String> params) {
        super(displayTypeId, params);
    }

    public boolean getIncludeDisabled() {
        return bool("includeDisabled", false);
    }

    public boolean getIncludeSubGroups() {
        return bool("includeSubGroups", true);
    }

    /** The least access an actor needs to be offered (0 for any). */
    public int getMinimumAccess() {
        return number("minimumAccess", 0);
    }

    /** The group (named by the parameter startingGroup) whose members are offered; null if there is no such group. */
    public ActorId getStartingGroup() {
        GroupVO group = UserGroupCache.getGroup(text("startingGroup", ""));
        return group == null ? null : group.getActorId();
    }
}
