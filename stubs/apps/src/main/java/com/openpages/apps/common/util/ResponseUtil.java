// Stand-in for the platform web layer's response helper: redirects, making a context-relative address absolute.
package com.openpages.apps.common.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResponseUtil {

    public static void sendRedirect(HttpServletRequest request, HttpServletResponse response, String url) throws IOException {
        String target = url;
        String context = request.getContextPath();
        if (target.startsWith("/") && context != null && !context.isEmpty() && !target.startsWith(context + "/")) {
            target = context + target;
        }
        response.sendRedirect(response.encodeRedirectURL(target));
    }
}
