// Stand-in for the platform's menu helpers: the menu of the user's profile and the view chosen per object type.
package com.openpages.apps.sosa.util;

import com.openpages.apps.common.menu.MenuItemBean;
import com.openpages.sdk.admin.objectprofile.ProfileViewId;
import com.openpages.sdk.metadata.ContentTypeId;
import javax.servlet.http.HttpServletRequest;

public class MenuUtil {

    public static MenuItemBean createMenuData(HttpServletRequest request) {
        return null;
    }

    public static String createTopLevelMenuData(HttpServletRequest request) {
        return null;
    }

    public static ProfileViewId getViewId(HttpServletRequest request, ContentTypeId contentTypeId) {
        return null;
    }

    public static ProfileViewId getViewIdFromSession(HttpServletRequest request, String contentTypeId) {
        return null;
    }

    public static void setViewIdInSession(HttpServletRequest request, String contentTypeId, String viewId) {
    }
}
