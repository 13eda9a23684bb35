// Stand-in for the platform web layer's page state helpers: keeps the page state and the association view of the page in the session, and the preferences the page sends for the user.
package com.openpages.apps.common.state;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.user.UserPreferencesUtil;
import com.openpages.apps.common.util.StringUtil;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PageStateUtil {

    /** The session attribute of the association state per primary object type: relation, view and filter. */
    static final String ASSOCIATION_STATE = "com.openpages.apps.associationState";

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Keeps the page state the page sends (JSON: "context", "primary", "child", "parent", each with "typeName" and
     * "objectId") and the user preferences (JSON object of key and text value).
     */
    public static void updatePageState(String pageState, String userPreferences, HttpServletRequest request) {
        if (StringUtil.isGood(pageState)) {
            JsonNode state = read(pageState);
            PageParameterUtil.keep(new PageParameters(parameter(state.get("context")), parameter(state.get("primary")),
                    parameter(state.get("child")), parameter(state.get("parent"))), request);
        }
        updateUserPreferences(userPreferences, request);
    }

    private static JsonNode read(String json) {
        try {
            return MAPPER.readTree(json);
        }
        catch (IOException e) {
            throw new IllegalArgumentException("Not a page state: " + json, e);
        }
    }

    private static PageParameter parameter(JsonNode node) {
        if (node == null || node.isNull() || !node.hasNonNull("typeName")) {
            return null;
        }
        return new PageParameter(node.get("typeName").asText(), node.path("objectId").asLong(0L));
    }

    /** Stores each preference of the JSON object for the signed-in user. */
    public static void updateUserPreferences(String userPreferences, HttpServletRequest request) {
        if (!StringUtil.isGood(userPreferences)) {
            return;
        }
        JsonNode preferences = read(userPreferences);
        Iterator<Map.Entry<String, JsonNode>> fields = preferences.fields();
        while (fields.hasNext()) {
            Map.Entry<String, JsonNode> field = fields.next();
            UserPreferencesUtil.setStringValue(field.getKey(), field.getValue().isNull() ? null : field.getValue().asText(), request);
        }
    }

    /** Makes the parameters the page's state, and keeps the relation, view and filter shown for its primary object type. */
    @SuppressWarnings("unchecked")
    public static void updateAssociatedObjectState(PageParameters parameters, String relation, String viewName, String filterId, HttpServletRequest request) {
        PageParameterUtil.keep(parameters, request);
        HttpSession session = request.getSession(true);
        Map<String, String[]> states = (Map<String, String[]>) session.getAttribute(ASSOCIATION_STATE);
        if (states == null) {
            states = new HashMap<String, String[]>();
            session.setAttribute(ASSOCIATION_STATE, states);
        }
        String type = parameters.getPrimary() == null ? null : parameters.getPrimary().getTypeName();
        states.put(type, new String[] { relation, viewName, filterId });
    }
}
