// Stand-in for the platform's SoapXmlSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.soap;

public class SoapXmlSerializer {
}
