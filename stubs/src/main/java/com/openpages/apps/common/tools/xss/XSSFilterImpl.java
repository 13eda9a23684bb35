// Stand-in for the platform web layer's XSS filter: rejects input that carries script or markup able to run in a page.
package com.openpages.apps.common.tools.xss;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XSSFilterImpl extends BaseXSSFilter {

    private static final XSSFilterImpl FILTER = new XSSFilterImpl();

    public static XSSFilterImpl getFilter() { return FILTER; }

    public boolean validate(String input, XSSCharsets charset, boolean allowHtml, HttpServletRequest request, HttpServletResponse response) {
        return false;
    }
}
