// Stand-in for the outside serializer library's UrlEncodingSerializer: named by a @JunoProvider; this format is not rebuilt, so BaseProvider leaves it to other providers.
package com.ibm.juno.core.urlencoding;

public class UrlEncodingSerializer {
}
