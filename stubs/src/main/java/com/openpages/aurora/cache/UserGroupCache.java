// Stand-in for the platform's UserGroupCache: users and groups of the user store as value objects (with their groups, and a group's members); null for an unknown actor.
package com.openpages.aurora.cache;

import com.openpages.aurora.common.objectid.ActorId;
import com.openpages.aurora.common.valueobject.ActorVO;
import com.openpages.aurora.common.valueobject.GroupVO;
import com.openpages.aurora.common.valueobject.UserVO;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityStore;
import com.openpages.sdk.security.User;

public class UserGroupCache {

    public static ActorVO getActor(ActorId actorId) {
        try {
            return toVO(SecurityStore.getActor(new com.openpages.sdk.security.ActorId(actorId.getId())), true);
        }
        catch (ActorNotFoundException e) {
            return null;
        }
    }

    public static ActorVO getActor(String name) {
        try {
            return toVO(SecurityStore.getActor(name), true);
        }
        catch (ActorNotFoundException e) {
            return null;
        }
    }

    public static UserVO getUser(ActorId actorId) {
        try {
            return (UserVO) toVO(SecurityStore.getUser(new com.openpages.sdk.security.ActorId(actorId.getId())), true);
        }
        catch (ActorNotFoundException e) {
            return null;
        }
    }

    public static GroupVO getGroup(String name) {
        try {
            return (GroupVO) toVO(SecurityStore.getGroup(name, true), true);
        }
        catch (ActorNotFoundException e) {
            return null;
        }
    }

    /** The actor as a value object; with its groups and (a group's) members if asked. */
    private static ActorVO toVO(Actor actor, boolean withRelations) {
        ActorId id = new ActorId(actor.getActorId().getId());
        ActorVO vo = actor.isUser() ? new UserVO(id, actor.getName()) : new GroupVO(id, actor.getName());
        vo.setIsEnabled(actor.getIsEnabled().booleanValue());
        if (withRelations) {
            for (Group group : actor.isUser() ? ((User) actor).getGroups() : ((Group) actor).getGroups()) {
                vo.getGroups().add((GroupVO) toVO(group, false));
            }
            if (actor.isGroup()) {
                for (Actor member : ((Group) actor).getMembers()) {
                    ((GroupVO) vo).getMembers().add(toVO(member, false));
                }
            }
        }
        return vo;
    }
}
