// Stand-in for the platform's group value object: a group actor and its direct members.
package com.openpages.aurora.common.valueobject;

import com.openpages.aurora.common.objectid.ActorId;

import java.util.ArrayList;
import java.util.List;

public class GroupVO extends ActorVO {

    private final List<ActorVO> members = new ArrayList<>();

    public GroupVO(ActorId actorId, String name) {
        super(actorId, name, GROUP);
    }

    public List<ActorVO> getMembers() {
        return members;
    }
}
