// Stand-in for the platform web layer's page parameter helpers: builds, stores and writes the page parameters as request parameters.
package com.openpages.apps.common.state;

import com.openpages.sdk.repository.Resource;
import javax.servlet.http.HttpServletRequest;

public class PageParameterUtil {

    public static PageParameter assembleParameter(Resource resource, HttpServletRequest request) {
        return null;
    }

    public static PageParameter assembleParameter(String typeName, HttpServletRequest request) {
        return null;
    }

    public static String generateRequestParameters(PageParameters parameters) {
        return null;
    }

    public static PageParameters get(HttpServletRequest request) {
        return null;
    }

    public static long getContextObjectId(PageParameters parameters) {
        return 0;
    }

    public static String getContextTypeName(PageParameters parameters) {
        return null;
    }
}
