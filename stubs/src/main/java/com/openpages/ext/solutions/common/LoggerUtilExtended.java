// Stand-in for the platform's solution logger helper: the log4j logger of the custom solutions, or of one of its areas ("triggers", "workflow").
package com.openpages.ext.solutions.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LoggerUtilExtended {

    public static final String ROOT = "com.openpages.ext.solutions";

    public static Logger getLogger() {
        return LogManager.getLogger(ROOT);
    }

    public static Logger getLogger(String area) {
        return LogManager.getLogger(ROOT + "." + area);
    }
}
