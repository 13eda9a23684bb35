// Stand-in for the platform's UrlEncodingSerializer (skeleton: members to be written from the callers).
package com.ibm.juno.core.urlencoding;

public class UrlEncodingSerializer {
}
