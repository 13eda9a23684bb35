// Stand-in for the platform's HtmlDocSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.html;

public class HtmlDocSerializer {
}
