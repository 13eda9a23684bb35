// Stand-in for the platform's UrlEncodingParser (skeleton: members to be written from the callers).
package com.ibm.juno.core.urlencoding;

public class UrlEncodingParser {
}
