// Stand-in for the platform web layer's page load helpers: the page state, the user's profile and whether global search is ready.
package com.openpages.apps.common.util;

import com.openpages.apps.common.PageActionForm;
import com.openpages.apps.common.admin.AdminClient;
import com.openpages.apps.common.state.PageParameterUtil;
import com.openpages.sdk.admin.globalsearch.GlobalSearchStatus;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PageLoadUtil {

    public static PageActionForm getPageState(HttpServletRequest request, HttpServletResponse response, ServletContext context) {
        return new PageActionForm(PageParameterUtil.get(request));
    }

    /** The id of the profile the user works in. */
    public static String getProfileID(HttpServletRequest request, HttpServletResponse response) {
        return AdminClient.getObjectProfile(request).getObjectProfileId().toString();
    }

    /** Whether global search is on and its index ready (not being rebuilt). */
    public static boolean isGlobalSearchReady(HttpServletRequest request) {
        GlobalSearchStatus status = HttpContext.getAdminService(request).getGlobalSearchStatus();
        return status.getIsEnabled() && status.getIsReadyForUse() && !"SYNC".equals(status.getCurrentMode());
    }
}
