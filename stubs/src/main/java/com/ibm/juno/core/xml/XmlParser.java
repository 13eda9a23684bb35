// Stand-in for the platform's XmlParser (skeleton: members to be written from the callers).
package com.ibm.juno.core.xml;

public class XmlParser {
}
