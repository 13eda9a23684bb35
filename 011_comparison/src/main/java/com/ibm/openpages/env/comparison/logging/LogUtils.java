/*
 * Writes tab-separated debug and trace lines holding class name, method name, title, elapsed time
 * and message through an slf4j Logger. The Map overloads check the level first, so the map is
 * rendered to text only when that level is on. The String overloads leave the level check to the
 * logger itself.
 */
package com.ibm.openpages.env.comparison.logging;

import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;

public class LogUtils {

	public static final String LOG_FORMAT = "{}\t{}\t{}\t{}\t{}";
	public static final String DELIMITER = "\t";

	public static void formalizeDebug(Logger logger, String className, String methodName, String title, Long timing,
			Map<String, Object> messages) {
		if (logger.isDebugEnabled()) {
			logger.debug(LOG_FORMAT, className, methodName, title, timing, convertMapToStructuredMessage(messages));
		}
	}

	public static void formalizeDebug(Logger logger, String className, String methodName, String title, Long timing,
			String messages) {
		logger.debug(LOG_FORMAT, className, methodName, title, timing, messages);
	}

	public static void formalizeTrace(Logger logger, String className, String methodName, String title, Long timing,
			Map<String, Object> messages) {		
		if (logger.isTraceEnabled()) {
			logger.trace(LOG_FORMAT, className, methodName, title, timing, convertMapToStructuredMessage(messages));
		}
	}

	public static void formalizeTrace(Logger logger, String className, String methodName, String title, Long timing,
			String messages) {
		logger.trace(LOG_FORMAT, className, methodName, title, timing, messages);
	}

	/**
	 * Returns "" for a null map. Otherwise each entry becomes "{key=value} " in the map's
	 * iteration order, and trim drops the final space, e.g. {a=1} {b=null}, since String.valueOf
	 * renders a null value as "null".
	 */
	private static Object convertMapToStructuredMessage(Map<String, Object> messages) {
		if (messages == null) {
			return "";
		}
		StringBuilder builder = new StringBuilder();
		Set<String> keys = messages.keySet();
		for (String key : keys) {
			String value = String.valueOf(messages.get(key));
			builder.append("{").append(key).append("=").append(value).append("} ");
		}
		return builder.toString().trim();
	}
}
