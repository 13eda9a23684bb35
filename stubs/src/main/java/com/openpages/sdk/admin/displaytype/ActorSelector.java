// Stand-in for the platform's user/group selector display type.
package com.openpages.sdk.admin.displaytype;

import com.openpages.aurora.common.objectid.ActorId;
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

    /** The group whose members are offered; null for every actor. */
    public ActorId getStartingGroup() {
        String group = text("startingGroup", null);
        return group == null ? null : new ActorId(Long.parseLong(group));
    }
}
