// Stand-in for the outside serializer library's JsonParser: named by a @JunoProvider, BaseProvider then reads JSON through Jackson.
package com.ibm.juno.core.json;

public class JsonParser {
}
