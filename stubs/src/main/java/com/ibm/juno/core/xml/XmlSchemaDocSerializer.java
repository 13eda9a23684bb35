// Stand-in for the platform's XmlSchemaDocSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.xml;

public class XmlSchemaDocSerializer {
}
