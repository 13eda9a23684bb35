// Stand-in for the platform's XmlDocSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.xml;

public class XmlDocSerializer {
}
