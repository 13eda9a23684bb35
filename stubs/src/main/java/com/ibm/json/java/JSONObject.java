// Stand-in for the outside JSON library's object: a map of names to values, read and written through Jackson.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

public class JSONObject extends HashMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public JSONObject() {
        super();
    }

    public static JSONObject parse(String str) throws IOException {
        return asObject(JSON.parse(str));
    }

    public static JSONObject parse(InputStream is) throws IOException {
        return asObject(JSON.parse(is));
    }

    private static JSONObject asObject(Object value) throws IOException {
        if (!(value instanceof JSONObject)) {
            throw new IOException("JSON text is not an object");
        }
        return (JSONObject) value;
    }

    /** The compact JSON text of this object. */
    public String serialize() {
        return JSON.write(this);
    }

    /** Writes the compact JSON text as UTF-8; the stream stays open. */
    public void serialize(OutputStream os) throws IOException {
        JSON.write(this, os);
    }

    @Override
    public String toString() {
        return serialize();
    }
}
