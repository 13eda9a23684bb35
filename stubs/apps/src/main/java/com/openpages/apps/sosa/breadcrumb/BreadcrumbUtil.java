// Stand-in for the platform's breadcrumbs: the session's navigation path as JSON (each page with the address that opens it).
package com.openpages.apps.sosa.breadcrumb;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.openpages.apps.common.tree.TreeContext;
import com.openpages.apps.common.tree.TreeUtil;
import com.openpages.apps.common.util.HttpContext;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.http.HttpServletRequest;

public class BreadcrumbUtil {

    public static String getBreadcrumbsAsJsonString(HttpServletRequest request) throws Exception {
        List<Map<String, String>> crumbs = new ArrayList<Map<String, String>>();
        TreeContext context = HttpContext.getTreeContext(request);
        if (context != null) {
            for (Map.Entry<String, String> link : TreeUtil.createLinkMap(context).entrySet()) {
                Map<String, String> crumb = new LinkedHashMap<String, String>();
                crumb.put("name", link.getKey());
                crumb.put("url", link.getValue());
                crumbs.add(crumb);
            }
        }
        return new ObjectMapper().writeValueAsString(crumbs);
    }
}
