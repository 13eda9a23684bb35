// Stand-in for the platform web layer's user client: finds and updates users and groups through the security service.
package com.openpages.apps.common.user;

import com.openpages.sdk.search.ActorSearchCriteria;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.User;
import java.util.Collection;
import java.util.List;
import javax.servlet.http.HttpServletRequest;

public class UserClient {

    public static Actor getActor(String name, HttpServletRequest request) {
        return null;
    }

    public static Actor getActor(ActorId actorId, HttpServletRequest request) {
        return null;
    }

    public static Collection<ActorWrapper> getUsers(List<String> groupNames, boolean recursive, boolean includeDisabled, HttpServletRequest request) {
        return null;
    }

    public static List<Actor> searchActors(ActorSearchCriteria criteria, HttpServletRequest request) {
        return null;
    }

    public static void updateUser(User user, HttpServletRequest request) {
    }
}
