// Stand-in for the platform's HtmlUtils: text made safe to put in XML or HTML (& < > " escaped).
package com.openpages.aurora.util;

public class HtmlUtils {

    public static String getXmlString(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
