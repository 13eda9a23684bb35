// Stand-in for the outside serializer library's XmlDocSerializer: named by a @JunoProvider; XML is not rebuilt, so BaseProvider leaves it to other providers.
package com.ibm.juno.core.xml;

public class XmlDocSerializer {

    /** The simple-XML variant. */
    public static class Simple extends XmlDocSerializer {
    }
}
