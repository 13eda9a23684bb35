/*
 * Builds a new log4j-backed slf4j logger on each call, named by the given string or by the class's
 * fully qualified name.
 */
package com.ibm.openpages.env.comparison.logging;

public class SimpleLoggerFactory {

	public static org.slf4j.Logger getSimpleLogger(String loggerName) {
		org.slf4j.Logger slf4jLogger = new SLF4jLogger(loggerName);
		return slf4jLogger;
	}
	
	public static org.slf4j.Logger getSimpleLogger(Class<?> clazz) {
		org.slf4j.Logger slf4jLogger = new SLF4jLogger(clazz.getName());
		return slf4jLogger;
	}
}
