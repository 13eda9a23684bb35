// Stand-in for the platform's Group: a group of the user store, its members and parent groups; an entity group also names the object it secures.
package com.openpages.sdk.security;

import com.openpages.sdk.repository.ResourceId;

import java.util.ArrayList;
import java.util.List;

public class Group extends Actor {

    private ResourceId contextResourceId;
    private List<Actor> members = new ArrayList<Actor>();
    private List<Group> groups = new ArrayList<Group>();

    public Group() {
        super(GROUP);
    }

    /** The object (a business entity) this group is the security domain of; null for other groups. */
    public ResourceId getContextResourceId() {
        return contextResourceId;
    }

    public void setContextResourceId(ResourceId contextResourceId) {
        this.contextResourceId = contextResourceId;
    }

    /** The direct members (empty on a group read without members). */
    public List<Actor> getMembers() {
        return members;
    }

    void setMembers(List<Actor> members) {
        this.members = members;
    }

    /** The groups this group is a direct member of. */
    public List<Group> getGroups() {
        return groups;
    }

    void setGroups(List<Group> groups) {
        this.groups = groups;
    }

    public boolean isMember(ActorId actorId) {
        for (Actor member : members) {
            if (member.getActorId().equals(actorId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Object clone() {
        Group copy = (Group) super.clone();
        copy.members = new ArrayList<Actor>(members);
        copy.groups = new ArrayList<Group>(groups);
        return copy;
    }
}
