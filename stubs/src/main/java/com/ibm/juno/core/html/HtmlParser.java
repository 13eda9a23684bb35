// Stand-in for the platform's HtmlParser (skeleton: members to be written from the callers).
package com.ibm.juno.core.html;

public class HtmlParser {
}
