// Stand-in for the platform web layer's HTTP context: the app session, user context, tree context and menu kept in the HTTP session, and the services of that session.
package com.openpages.apps.common.util;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.openpages.apps.common.menu.MenuItemBean;
import com.openpages.apps.common.tree.TreeContext;
import com.openpages.apps.service.object.ObjectService;
import com.openpages.apps.service.signature.SignatureService;
import com.openpages.apps.session.OPAppSession;
import com.openpages.apps.sosa.SosaUserContext;
import com.openpages.aurora.webapp.util.AuroraHttpContext;
import com.openpages.sdk.admin.AdminService;
import com.openpages.sdk.i18n.I18NService;
import com.openpages.sdk.metadata.MetaDataService;
import com.openpages.sdk.publisher.PublishService;
import com.openpages.sdk.repository.RepositoryService;
import com.openpages.sdk.search.SearchService;
import com.openpages.sdk.security.SecurityService;

/**
 * Keeps per-user state as attributes of the HTTP session: the app session through
 * AuroraHttpContext, and the user context, tree context, menu and menu hash under the key
 * constants. Reads ask for the session with getSession(false), so they give null when no session
 * exists, while setters create one. The user context is built from the app session's user on the
 * first read and then stored. Every call to setMenuItemBean drops the stored hash, not only a call
 * with null. The service getters call methods on the app session directly, so they need a
 * signed-in session.
 */
public class HttpContext {

    public static final String USER_CONTEXT = "com.openpages.apps.userContext";
    public static final String TREE_CONTEXT = "com.openpages.apps.treeContext";
    public static final String MENU_ITEM_BEAN = "com.openpages.apps.menuItemBean";
    public static final String MENU_DATA_HASH = "com.openpages.apps.menuDataHash";

    private static Object get(HttpServletRequest request, String key) {
        HttpSession session = request.getSession(false);
        return session == null ? null : session.getAttribute(key);
    }

    /** The app session of this HTTP session (kept where the API's service factory reads it); null when nobody is signed in. */
    public static OPAppSession getOpenpagesSession(HttpServletRequest request) {
        return (OPAppSession) AuroraHttpContext.getAttribute(request.getSession(false), AuroraHttpContext.APPLICATION_APP,
                AuroraHttpContext.OPENPAGES_SESSION_KEY);
    }

    public static void setOpenpagesSession(HttpServletRequest request, OPAppSession session) {
        AuroraHttpContext.setAttribute(request.getSession(true), AuroraHttpContext.APPLICATION_APP,
                AuroraHttpContext.OPENPAGES_SESSION_KEY, session);
    }

    public static void invalidateSession(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if (session != null) {
            session.invalidate();
        }
    }

    public static String getUserName(HttpServletRequest request) {
        OPAppSession session = getOpenpagesSession(request);
        return session == null ? null : session.getUserName();
    }

    /** The user context; made for the session's user the first time it is asked for. */
    public static UserContext getUserContext(HttpServletRequest request) {
        UserContext context = (UserContext) get(request, USER_CONTEXT);
        if (context == null) {
            OPAppSession session = getOpenpagesSession(request);
            if (session != null) {
                context = new SosaUserContext(session.getSecurityService().getUser(session.getUserName()));
                setUserContext(context, request);
            }
        }
        return context;
    }

    public static void setUserContext(UserContext context, HttpServletRequest request) {
        request.getSession(true).setAttribute(USER_CONTEXT, context);
    }

    public static TreeContext getTreeContext(HttpServletRequest request) {
        return (TreeContext) get(request, TREE_CONTEXT);
    }

    public static void setTreeContext(TreeContext context, HttpServletRequest request) {
        request.getSession(true).setAttribute(TREE_CONTEXT, context);
    }

    /** Stores the menu; null clears it, together with its hash, so that it is built again. */
    public static void setMenuItemBean(MenuItemBean bean, HttpServletRequest request) {
        HttpSession session = request.getSession(true);
        session.setAttribute(MENU_ITEM_BEAN, bean);
        session.removeAttribute(MENU_DATA_HASH);
    }

    public static MenuItemBean getMenuItemBean(HttpServletRequest request) {
        return (MenuItemBean) get(request, MENU_ITEM_BEAN);
    }

    public static String getMenuDataHash(HttpServletRequest request) {
        return (String) get(request, MENU_DATA_HASH);
    }

    public static void setMenuDataHash(String hash, HttpServletRequest request) {
        request.getSession(true).setAttribute(MENU_DATA_HASH, hash);
    }

    /** Sets one value of a named group of attributes kept in the session. */
    @SuppressWarnings("unchecked")
    public static void setAttribute(HttpSession session, String group, String key, Object value) {
        Map<String, Object> values = (Map<String, Object>) session.getAttribute(group);
        if (values == null) {
            values = new HashMap<String, Object>();
        }
        values.put(key, value);
        session.setAttribute(group, values);
    }

    public static void clearAttributes(HttpSession session, String group) {
        session.removeAttribute(group);
    }

    public static AdminService getAdminService(HttpServletRequest request) {
        return getOpenpagesSession(request).getAdminService();
    }

    public static MetaDataService getMetadataService(HttpServletRequest request) {
        return getOpenpagesSession(request).getMetaDataService();
    }

    public static RepositoryService getRepositoryService(HttpServletRequest request) {
        return getOpenpagesSession(request).getRepositoryService();
    }

    public static SearchService getSearchService(HttpServletRequest request) {
        return getOpenpagesSession(request).getSearchService();
    }

    public static SecurityService getSecurityService(HttpServletRequest request) {
        return getOpenpagesSession(request).getSecurityService();
    }

    public static I18NService getI18NService(HttpServletRequest request) {
        return getOpenpagesSession(request).getI18NService();
    }

    public static PublishService getPublishService(HttpServletRequest request) {
        return getOpenpagesSession(request).getPublishService();
    }

    public static ObjectService getObjectService(HttpServletRequest request) {
        return new ObjectService(getOpenpagesSession(request));
    }

    public static SignatureService getSignatureService(HttpServletRequest request) {
        return new SignatureService(getOpenpagesSession(request));
    }
}
