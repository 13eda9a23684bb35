// Stand-in for the platform web layer's XSS filter base: the character sets it checks input in.
package com.openpages.apps.common.tools.xss;


public class BaseXSSFilter {

    public enum XSSCharsets { UTF8, ISO88591 }
}
