// Stand-in for the platform web layer's user client: finds, searches and updates users and groups through the signed-in user's security service.
package com.openpages.apps.common.user;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.search.ActorSearchCriteria;
import com.openpages.sdk.search.ConditionEvaluator;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.ActorNotFoundException;
import com.openpages.sdk.security.Group;
import com.openpages.sdk.security.SecurityService;
import com.openpages.sdk.security.User;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class UserClient {

    public static Actor getActor(String name, HttpServletRequest request) {
        return HttpContext.getSecurityService(request).getActor(name);
    }

    public static Actor getActor(ActorId actorId, HttpServletRequest request) {
        return HttpContext.getSecurityService(request).getActor(actorId);
    }

    /** The users in the groups (and, recursively, in their sub-groups), each once; disabled users only if asked. */
    public static Collection<ActorWrapper> getUsers(List<String> groupNames, boolean recursive, boolean includeDisabled, HttpServletRequest request) {
        SecurityService security = HttpContext.getSecurityService(request);
        Map<ActorId, ActorWrapper> users = new LinkedHashMap<ActorId, ActorWrapper>();
        for (String groupName : groupNames) {
            try {
                collectUsers(security, security.getGroup(groupName), recursive, includeDisabled, users, new ArrayList<ActorId>());
            }
            catch (ActorNotFoundException e) {
                // a group that is not there has no users
            }
        }
        return users.values();
    }

    private static void collectUsers(SecurityService security, Group group, boolean recursive, boolean includeDisabled,
            Map<ActorId, ActorWrapper> users, List<ActorId> seen) {
        if (seen.contains(group.getActorId())) {
            return;
        }
        seen.add(group.getActorId());
        for (Actor member : security.getGroupMemberList(group.getActorId())) {
            if (member.isUser() && (includeDisabled || !Boolean.FALSE.equals(member.getIsEnabled()))) {
                users.putIfAbsent(member.getActorId(), new ActorWrapper(member));
            }
            else if (member.isGroup() && recursive) {
                collectUsers(security, security.getGroup(member.getActorId()), true, includeDisabled, users, seen);
            }
        }
    }

    /**
     * The users and groups that meet the criteria's conditions (by their properties; a group condition by membership),
     * enabled ones unless disabled are asked for, business entity groups only if asked; sorted, then windowed.
     */
    @SuppressWarnings("unchecked")
    public static List<Actor> searchActors(ActorSearchCriteria criteria, HttpServletRequest request) {
        final SecurityService security = HttpContext.getSecurityService(request);
        List<Actor> candidates = new ArrayList<Actor>();
        candidates.addAll(security.getUserList());
        candidates.addAll(security.getGroupList());
        List<Actor> found = new ArrayList<Actor>();
        for (final Actor actor : candidates) {
            if (!criteria.getIncludeDisabled() && Boolean.FALSE.equals(actor.getIsEnabled())) {
                continue;
            }
            if (!criteria.getIncludeEntityGroups() && actor instanceof Group && ((Group) actor).getContextResourceId() != null) {
                continue;
            }
            final ConditionEvaluator.Source bean = ConditionEvaluator.beanSource(actor);
            ConditionEvaluator.Source source = new ConditionEvaluator.Source() {
                public Object valueOf(Object attribute) {
                    return bean.valueOf(attribute);
                }

                public boolean isChildValue(Object attribute, Object actual, Object parent) {
                    return false;
                }

                public boolean isMember(String actorName, String groupName) {
                    try {
                        return security.isUserMemberOfGroup(security.getGroup(groupName).getActorId(), actor.getActorId(), true, true);
                    }
                    catch (ActorNotFoundException e) {
                        return false;
                    }
                }
            };
            if (ConditionEvaluator.matchesAll(criteria.getConditions(), false, source)) {
                found.add(actor);
            }
        }
        Comparator<Actor> order = null;
        for (final Map.Entry<String, Integer> sort : criteria.getSortOrders().entrySet()) {
            Comparator<Actor> one = new Comparator<Actor>() {
                public int compare(Actor a, Actor b) {
                    String x = String.valueOf(ConditionEvaluator.property(a, sort.getKey()));
                    String y = String.valueOf(ConditionEvaluator.property(b, sort.getKey()));
                    int c = x.compareToIgnoreCase(y);
                    return sort.getValue().intValue() == 2 ? -c : c;
                }
            };
            order = order == null ? one : order.thenComparing(one);
        }
        if (order != null) {
            found.sort(order);
        }
        if (criteria instanceof ActorUtil.WindowCriteria) {
            ActorUtil.WindowCriteria window = (ActorUtil.WindowCriteria) criteria;
            int from = Math.min(Math.max(window.start - 1, 0), found.size());
            int to = window.limit <= 0 ? found.size() : (int) Math.min((long) from + window.limit, found.size());
            found = new ArrayList<Actor>(found.subList(from, to));
        }
        return found;
    }

    public static void updateUser(User user, HttpServletRequest request) {
        HttpContext.getSecurityService(request).updateUser(user);
    }
}
