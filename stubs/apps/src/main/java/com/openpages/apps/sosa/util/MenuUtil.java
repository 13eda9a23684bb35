// Stand-in for the platform's menu helpers: the menu of the user's profile (an entry per object type, opening its list page) and the view chosen per object type in the session.
package com.openpages.apps.sosa.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.i18n.I18NClient;
import com.openpages.apps.common.menu.MenuItemBean;
import com.openpages.apps.common.util.HttpContext;
import com.openpages.apps.common.util.StringUtil;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;
import com.openpages.sdk.admin.objectprofile.ProfileObjectType;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.metadata.ContentTypeId;
import com.openpages.sdk.metadata.MetadataCache;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MenuUtil {

    /** The session attribute holding the view chosen per object type id. */
    static final String VIEW_IDS = "com.openpages.apps.menu.viewIds";

    /** The list page of an object type. */
    static final String LIST_PAGE = "app/jspview/flv?prmtId=";

    /** The menu of the user's profile: an entry per object type (plural label), in the profile's order. */
    public static MenuItemBean createMenuData(HttpServletRequest request) {
        ObjectProfile profile = AdminClient.getObjectProfile(request);
        MenuItemBean root = new MenuItemBean(profile.getObjectProfileId().toString(), profile.getName(), null);
        for (ProfileObjectType objectType : profile.getObjectTypes()) {
            ContentTypeId typeId = objectType.getContentTypeId();
            root.getChildren().add(new MenuItemBean(typeId.toString(),
                    I18NClient.getObjectTypeLabel(MetadataCache.getContentType(typeId), true, request), LIST_PAGE + typeId));
        }
        HttpContext.setMenuItemBean(root, request);
        return root;
    }

    /** The top level entries as JSON; their hash is kept in the session so that a page can tell a changed menu. */
    public static String createTopLevelMenuData(HttpServletRequest request) throws Exception {
        MenuItemBean menu = HttpContext.getMenuItemBean(request);
        if (menu == null) {
            menu = createMenuData(request);
        }
        List<Map<String, String>> items = new ArrayList<Map<String, String>>();
        for (MenuItemBean item : menu.getChildren()) {
            Map<String, String> entry = new LinkedHashMap<String, String>();
            entry.put("id", item.getId());
            entry.put("label", item.getLabel());
            entry.put("url", item.getUrl());
            items.add(entry);
        }
        String json = new ObjectMapper().writeValueAsString(items);
        StringBuilder hash = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(json.getBytes(StandardCharsets.UTF_8))) {
            hash.append(String.format("%02x", b));
        }
        HttpContext.setMenuDataHash(hash.toString(), request);
        return json;
    }

    /** The view asked for by the request's "viewId" parameter; null when it names none. */
    public static ProfileViewId getViewId(HttpServletRequest request, ContentTypeId contentTypeId) {
        String viewId = request.getParameter("viewId");
        return StringUtil.isLong(viewId) ? new ProfileViewId(Long.parseLong(viewId.trim())) : null;
    }

    /** The view last chosen in this session for the object type; null when none was. */
    @SuppressWarnings("unchecked")
    public static ProfileViewId getViewIdFromSession(HttpServletRequest request, String contentTypeId) {
        HttpSession session = request.getSession(false);
        Map<String, String> views = session == null ? null : (Map<String, String>) session.getAttribute(VIEW_IDS);
        String viewId = views == null ? null : views.get(contentTypeId);
        return StringUtil.isLong(viewId) ? new ProfileViewId(Long.parseLong(viewId.trim())) : null;
    }

    @SuppressWarnings("unchecked")
    public static void setViewIdInSession(HttpServletRequest request, String contentTypeId, String viewId) {
        HttpSession session = request.getSession(true);
        Map<String, String> views = (Map<String, String>) session.getAttribute(VIEW_IDS);
        if (views == null) {
            views = new HashMap<String, String>();
        }
        views.put(contentTypeId, viewId);
        session.setAttribute(VIEW_IDS, views);
    }
}
