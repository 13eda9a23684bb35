// Stand-in for the platform web layer's error logging helper: logs the error under the caller's name.
package com.openpages.apps.common.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggingHelper {

    public static void logError(Throwable e, String source) {
        Log log = LogFactory.getLog(source == null || source.isEmpty() ? LoggingHelper.class.getName() : source);
        log.error(e.getMessage(), e);
    }
}
