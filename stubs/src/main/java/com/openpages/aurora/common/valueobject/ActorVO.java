// Stand-in for the platform's actor value object: a user or group by id and name, its kind, state and the groups it belongs to.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.ActorId;

import java.io.Serializable;
import java.util.ArrayList;

public class ActorVO implements Serializable {

    /** Kinds of actor. */
    public static final int USER = 1;
    public static final int GROUP = 2;

    private final ActorId actorId;
    private final String name;
    private final Integer type;
    private boolean isEnabled = true;
    private final ArrayList<GroupVO> groups = new ArrayList<>();

    public ActorVO(ActorId actorId, String name, Integer type) {
        this.actorId = actorId;
        this.name = name;
        this.type = type;
    }

    public ActorId getActorId() {
        return actorId;
    }

    public String getName() {
        return name;
    }

    /** 1 for a user, 2 for a group. */
    public Integer getType() {
        return type;
    }

    public boolean getIsEnabled() {
        return isEnabled;
    }

    public void setIsEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    /** The groups this actor is a direct member of. */
    public ArrayList<GroupVO> getGroups() {
        return groups;
    }
}
