// Stand-in for the outside JSON library's parse entry point: reads JSON text through Jackson into JSONObject, JSONArray and plain values.
package com.ibm.json.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSON {

    /** Reads and writes; leaves the caller's streams open. */
    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false)
            .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

    /**
     * Parses JSON text: an object gives a JSONObject, an array a JSONArray, and a bare value its
     * String, Long, Double, Boolean or null.
     */
    public static Object parse(String str) throws IOException {
        return toValue(read(MAPPER.readTree(str)));
    }

    public static Object parse(InputStream is) throws IOException {
        return toValue(read(MAPPER.readTree(is)));
    }

    static JsonNode read(JsonNode node) throws IOException {
        if (node == null || node.isMissingNode()) {
            throw new IOException("No JSON text to parse");
        }
        return node;
    }

    /** Turns a Jackson tree into JSONObject/JSONArray/String/Long/Double/Boolean/null. */
    @SuppressWarnings("unchecked")
    static Object toValue(JsonNode node) {
        if (node.isObject()) {
            JSONObject obj = new JSONObject();
            Iterator<Map.Entry<String, JsonNode>> fields = node.fields();
            while (fields.hasNext()) {
                Map.Entry<String, JsonNode> field = fields.next();
                obj.put(field.getKey(), toValue(field.getValue()));
            }
            return obj;
        }
        if (node.isArray()) {
            JSONArray array = new JSONArray();
            for (JsonNode item : node) {
                array.add(toValue(item));
            }
            return array;
        }
        if (node.isIntegralNumber()) {
            return node.canConvertToLong() ? (Object) Long.valueOf(node.longValue()) : node.bigIntegerValue();
        }
        if (node.isNumber()) {
            return Double.valueOf(node.doubleValue());
        }
        if (node.isBoolean()) {
            return Boolean.valueOf(node.booleanValue());
        }
        if (node.isNull()) {
            return null;
        }
        return node.asText();
    }

    static String write(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void write(Object value, OutputStream os) throws IOException {
        MAPPER.writeValue(os, value);
        os.flush();
    }
}
