// Stand-in for the platform's logger factory: hands on to commons-logging (Log) and slf4j (Logger); without a name the calling class names the logger.
package com.openpages.aurora.common.logging;

import com.openpages.aurora.service.security.AuroraAccessToken;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.slf4j.Logger;

public class LoggerFactory {

    private static final StackWalker WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

    public static Log getLogger() {
        return LogFactory.getLog(caller());
    }

    public static Log getLogger(String name) {
        return LogFactory.getLog(name);
    }

    public static Log getLogger(Class<?> type) {
        return LogFactory.getLog(type);
    }

    /** The log of the calling class (the token's user shows in what the caller logs, not in the log's name). */
    public static Log getLogger(AuroraAccessToken token) {
        return LogFactory.getLog(caller());
    }

    public static Logger getSimpleLogger() {
        return org.slf4j.LoggerFactory.getLogger(caller());
    }

    public static Logger getSimpleLogger(String name) {
        return org.slf4j.LoggerFactory.getLogger(name);
    }

    public static Logger getSimpleLogger(Class<?> type) {
        return org.slf4j.LoggerFactory.getLogger(type);
    }

    private static Class<?> caller() {
        return WALKER.walk(frames -> frames.map(StackWalker.StackFrame::getDeclaringClass)
            .filter(type -> type != LoggerFactory.class).findFirst().orElse(LoggerFactory.class));
    }
}
