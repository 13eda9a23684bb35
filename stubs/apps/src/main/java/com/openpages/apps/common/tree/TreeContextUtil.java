// Stand-in for the platform web layer's tree context updater: adds the page shown to the session's navigation path.
package com.openpages.apps.common.tree;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.openpages.apps.common.util.HttpContext;
import com.openpages.sdk.admin.objectprofile.ObjectProfile;

public class TreeContextUtil {

    public static void updateTreeContext(ObjectProfile profile, String pageName, HttpServletRequest request) {
        updateTreeContext(profile, pageName, null, request);
    }

    /** Moves the path to the page: back to it when it is on the path already, else one level down. */
    public static void updateTreeContext(ObjectProfile profile, String pageName, Map<String, Object> attributes,
            HttpServletRequest request) {
        TreeContext context = HttpContext.getTreeContext(request);
        if (context == null) {
            context = new TreeContext(pageName);
        } else if (TreeUtil.containsNode(pageName, context)) {
            TreeUtil.popToResourceNode(pageName, context);
        } else {
            context.getNodes().add(pageName);
        }
        HttpContext.setTreeContext(context, request);
    }
}
