// Stand-in for the platform's LogUtils: one tab-separated log line of class, method, title, time taken and key/value pairs.
package com.openpages.aurora.common.logging;

import org.slf4j.Logger;

public class LogUtils {

    static final String LOG_FORMAT = "{}\t{}\t{}\t{}\t{}";

    public static void formalizeDebug(Logger logger, String className, String methodName, String title, Long timing,
            Object[] messages) {
        if (logger.isDebugEnabled()) {
            logger.debug(LOG_FORMAT, className, methodName, title, timing, pairs(messages));
        }
    }

    public static void formalizeDebug(Logger logger, String className, String methodName, String title, Long timing,
            Object[] arguments, Object[] results) {
        if (logger.isDebugEnabled()) {
            logger.debug(LOG_FORMAT, className, methodName, title, timing, pairs(arguments) + " " + pairs(results));
        }
    }

    public static void formalizeDebug(Logger logger, String className, String methodName, String title, Long timing,
            Object[] arguments, Object[] results, Throwable throwable) {
        if (logger.isDebugEnabled()) {
            logger.debug(LOG_FORMAT, className, methodName, title, timing, pairs(arguments) + " " + pairs(results), throwable);
        }
    }

    public static void formalizeError(Logger logger, String className, String methodName, String title, Long timing,
            Object[] messages, Throwable throwable) {
        logger.error(LOG_FORMAT, className, methodName, title, timing, pairs(messages), throwable);
    }

    public static void formalizeTrace(Logger logger, String className, String methodName, String title, Long timing,
            Object[] arguments, Object[] results) {
        if (logger.isTraceEnabled()) {
            logger.trace(LOG_FORMAT, className, methodName, title, timing, pairs(arguments) + " " + pairs(results));
        }
    }

    /** Key/value pairs as "{key=value} {key=value}"; null gives an empty text. */
    static String pairs(Object[] messages) {
        StringBuilder text = new StringBuilder();
        if (messages != null) {
            for (int i = 0; i < messages.length; i += 2) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                text.append('{').append(messages[i]).append('=').append(i + 1 < messages.length ? messages[i + 1] : "").append('}');
            }
        }
        return text.toString();
    }
}
