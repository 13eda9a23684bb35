// Stand-in for the platform web layer's XSS filter: rejects input that carries script or markup able to run in a page.
package com.openpages.apps.common.tools.xss;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class XSSFilterImpl extends BaseXSSFilter {

    private static final XSSFilterImpl FILTER = new XSSFilterImpl();

    /** Script, script addresses and event handler attributes. */
    private static final java.util.regex.Pattern SCRIPT = java.util.regex.Pattern.compile(
            "<\\s*(script|iframe|object|embed)|javascript\\s*:|vbscript\\s*:|\\bon[a-z]+\\s*=|expression\\s*\\(");

    /** Any markup tag. */
    private static final java.util.regex.Pattern TAG = java.util.regex.Pattern.compile("<\\s*/?\\s*[a-z!]");

    public static XSSFilterImpl getFilter() { return FILTER; }

    public boolean validate(String input, XSSCharsets charset, boolean allowHtml, HttpServletRequest request, HttpServletResponse response) {
        if (input == null) {
            return true;
        }
        String text = input.toLowerCase(java.util.Locale.ROOT);
        if (SCRIPT.matcher(text).find()) {
            return false;
        }
        return allowHtml || !TAG.matcher(text).find();
    }
}
