// Stand-in for the platform's SimpleTraceLogUtil: trace lines at the start and end of a method and of named values on the way.
package com.openpages.aurora.service.util;

import java.util.AbstractMap;
import java.util.Map;

import org.slf4j.Logger;

public class SimpleTraceLogUtil {

    public static void traceStart(Logger logger, String methodName) {
        logger.trace("{} (enter)", methodName);
    }

    public static void traceEnd(Logger logger, String methodName) {
        logger.trace("{} (exit)", methodName);
    }

    /** One trace line with the entries as "name=value". */
    public static void trace(Logger logger, String methodName, Map.Entry[] entries) {
        if (logger.isTraceEnabled()) {
            StringBuilder text = new StringBuilder();
            for (Map.Entry entry : entries) {
                text.append(text.length() == 0 ? "" : ", ").append(entry.getKey()).append('=').append(entry.getValue());
            }
            logger.trace("{}: {}", methodName, text);
        }
    }

    public static Map.Entry<String, Object> getEntry(Logger logger, String name, Object value) {
        return new AbstractMap.SimpleImmutableEntry<String, Object>(name, value);
    }
}
