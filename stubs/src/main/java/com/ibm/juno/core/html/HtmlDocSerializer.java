// Stand-in for the outside serializer library's HtmlDocSerializer: named by a @JunoProvider; this format is not rebuilt, so BaseProvider leaves it to other providers.
package com.ibm.juno.core.html;

public class HtmlDocSerializer {
}
