// Stand-in for the platform's solution logger helper: the log4j logger of a class.
package com.openpages.ext.solutions.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggerUtil {

    public static Logger getLogger(Class<?> type) {
        return LogManager.getLogger(type);
    }
}
