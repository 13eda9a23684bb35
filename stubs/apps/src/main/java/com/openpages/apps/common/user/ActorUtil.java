// Stand-in for the platform web layer's user/group helpers: the search criteria of a user/group selector, display names and entity groups.
package com.openpages.apps.common.user;

import com.openpages.apps.common.util.DisplayNameGenerator;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.DisplayType;
import com.openpages.sdk.admin.displaytype.ActorSelector;
import com.openpages.sdk.admin.displaytype.DisplayTypeHelper;
import com.openpages.sdk.repository.ResourceId;
import com.openpages.sdk.search.ActorInGroupCondition;
import com.openpages.sdk.search.ActorSearchCriteria;
import com.openpages.sdk.search.ConditionGroup;
import com.openpages.sdk.search.InCondition;
import com.openpages.sdk.search.SimpleCondition;
import com.openpages.sdk.security.Actor;
import com.openpages.sdk.security.ActorId;
import com.openpages.sdk.security.Group;
import javax.servlet.http.HttpServletRequest;

public class ActorUtil {

    /** The display type kind of the user and group selectors. */
    static final String ACTOR_SELECTOR = "ActorSelector";

    /** Search criteria that also say which window of the sorted result to return (start 1-based). */
    static final class WindowCriteria extends ActorSearchCriteria {

        private static final long serialVersionUID = 1L;

        final int start;
        final int limit;

        WindowCriteria(int start, int limit) {
            this.start = start;
            this.limit = limit;
        }
    }

    /**
     * The criteria of a selector: users ("select.user"), groups ("select.group") or both, enabled ones unless the selector
     * offers disabled ones, members of the selector's starting group when it has one, sorted by the field.
     */
    public static ActorSearchCriteria assembleSearchCriteria(ActorSelector selector, String typeName, ResourceId resourceId, String sortField, int start, int limit, HttpServletRequest request) {
        WindowCriteria criteria = new WindowCriteria(start, limit);
        if ("select.user".equals(typeName)) {
            criteria.addCondition(new SimpleCondition("type", 1, Integer.valueOf(Actor.USER)));
        }
        else if ("select.group".equals(typeName)) {
            criteria.addCondition(new SimpleCondition("type", 1, Integer.valueOf(Actor.GROUP)));
        }
        if (selector != null) {
            criteria.setIncludeDisabled(selector.getIncludeDisabled());
            com.openpages.aurora.common.objectid.ActorId startingGroup = selector.getStartingGroup();
            if (startingGroup != null) {
                ActorInGroupCondition inGroup = new ActorInGroupCondition();
                inGroup.setAttribute("name");
                inGroup.setValue(HttpContext.getSecurityService(request).getGroup(new ActorId(startingGroup.getId())).getName());
                criteria.addCondition(inGroup);
            }
        }
        if (sortField != null) {
            criteria.addSortOrder(sortField, 1);
        }
        return criteria;
    }

    /** Keeps the users and groups whose name, first or last name starts with the text (any case). */
    public static void setSearchConditions(ActorSearchCriteria criteria, String find) {
        ConditionGroup any = new ConditionGroup();
        any.setAndOr(2);
        for (String attribute : new String[] { "name", "firstName", "lastName" }) {
            SimpleCondition condition = new SimpleCondition(attribute, 7, find.replace("\\", "\\\\").replace("%", "\\%")
                    .replace("_", "\\_") + "%");
            condition.setCompareAsCaseInsensitive(true);
            any.addCondition(condition);
        }
        criteria.addCondition(any);
    }

    /** Keeps the users and groups with one of the names. */
    public static void setSearchConditions(ActorSearchCriteria criteria, String[] names) {
        InCondition condition = new InCondition();
        condition.setAttribute("name");
        for (String name : names) {
            condition.addValue(name);
        }
        criteria.addCondition(condition);
    }

    /** The display name of the user or group of that name. */
    public static String getActorDisplayName(String actorName, HttpServletRequest request) {
        return DisplayNameGenerator.generateDisplayNameFromFieldValue(actorName, request);
    }

    /** The display name of the user or group with that id; "" for none. */
    public static String getActorDisplayName(ActorId actorId, HttpServletRequest request) {
        if (actorId == null) {
            return "";
        }
        return getActorDisplayName(HttpContext.getSecurityService(request).getActor(actorId).getName(), request);
    }

    /** Whether the display type (by name) is a user or group selector. */
    public static boolean isActorDisplayType(String displayType) {
        DisplayType type = displayType == null ? null : DisplayTypeHelper.getDisplayType(displayType);
        return type != null && ACTOR_SELECTOR.equals(type.getKind());
    }

    /** Whether the group is the group of a business entity (it has a context object). */
    public static boolean isEntityGroup(ActorId groupId, HttpServletRequest request) {
        Actor actor = HttpContext.getSecurityService(request).getActor(groupId);
        return actor instanceof Group && ((Group) actor).getContextResourceId() != null;
    }
}
