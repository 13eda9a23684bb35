// Stand-in for the outside serializer library's ObjectMap: a map of names to values, written as a JSON object.
package com.ibm.juno.core;

import java.util.LinkedHashMap;

public class ObjectMap extends LinkedHashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public ObjectMap() {
        super();
    }
}
