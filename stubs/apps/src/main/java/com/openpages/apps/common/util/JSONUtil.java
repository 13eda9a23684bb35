// Stand-in for the platform web layer's JSON helpers: reads and writes JSON with Jackson.
package com.openpages.apps.common.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JSONUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final ObjectMapper LENIENT = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static String writeValue(Object value) throws Exception {
        return MAPPER.writeValueAsString(value);
    }

    public static Object readValueIgnoreUnknowns(String json, Class<?> type) throws Exception {
        return LENIENT.readValue(json, type);
    }
}
