package com.ibm.openpages.env.comparison.logging;

import org.apache.log4j.Level;
import org.slf4j.Logger;
import org.slf4j.Marker;
import org.slf4j.helpers.FormattingTuple;
import org.slf4j.helpers.MessageFormatter;

/**
 * slf4j Logger backed by a log4j Logger. Marker-based methods are not supported.
 */
class SLF4jLogger implements Logger {

	static String FQCN = SLF4jLogger.class.getName();

	private String prependerMessage;

	private org.apache.log4j.Logger logger = null;

	private String loggerName = "OpenPages";
	
	/**
	 * Resolves the log4j logger by name straight away. The constructor always replaces the
	 * "OpenPages" default, even when the name passed in is null.
	 */
	public SLF4jLogger(String loggerName) {
		this.loggerName = loggerName;
		logger = getLogger();
	}

	/**
	 * Returns the cached log4j logger, looking it up by name only while the field is still null.
	 */
	private org.apache.log4j.Logger getLogger() {
		if (logger == null) {
			logger = getLoggerInstance(loggerName);
		}
		return logger;
	}
	
	private static org.apache.log4j.Logger getLoggerInstance(String loggerName) {
		return org.apache.log4j.Logger.getLogger(loggerName);
	}

	/**
	 * Stores the prefix's toString() at the time of the call, so later changes to the object do
	 * not show in output. Null clears the prefix. The prefix applies to every message this
	 * instance logs at any level.
	 */
	public void setMessagePrepender(Object prependerMessage) {
		if (prependerMessage != null) {
			this.prependerMessage = prependerMessage.toString();
		} else {
			this.prependerMessage = null;
		}
	}
	
	/**
	 * Builds the final text as prefix, newline, message. The newline is added only when both parts
	 * are present. Example: prefix "ctx" and message "done" give "ctx\ndone". Prefix only gives
	 * "ctx". Neither gives "".
	 */
	private String constructMessage(String message) {
		String processedMsg = "";
		if (prependerMessage != null) {
			processedMsg += prependerMessage;
		}
		if (prependerMessage != null && message != null) {
			processedMsg += "\n";
		}
		if (message != null) {
			processedMsg += message.toString();
		}
		return processedMsg;
	}

	/**
	 * Is this logger instance enabled for level DEBUG?
	 * 
	 * @return True if this Logger is enabled for level DEBUG, false otherwise.
	 */
	public boolean isDebugEnabled() {
		return getLogger().isDebugEnabled();
	}

	/**
	 * Log a message at level DEBUG.
	 * 
	 * @param msg
	 *            The message to be logged
	 */
	public void debug(String msg) {
		// Each public level method checks the level before formatting, so arguments are never
		// formatted for a disabled level.
		if (isDebugEnabled()) {
			log(Level.DEBUG, msg);
		}
	}

	/**
	 * Log a message at level DEBUG according to the specified format and
	 * argument.
	 * 
	 * <p>
	 * This form avoids superfluous object creation when the logger is disabled
	 * for level DEBUG.
	 * </p>
	 * 
	 * @param format
	 *            the format string
	 * @param arg
	 *            the argument
	 */
	public void debug(String format, Object arg) {
		if (isDebugEnabled()) {
			log(Level.DEBUG, format, arg);
		}
	}

	/**
	 * Log a message at level DEBUG according to the specified format and
	 * arguments.
	 * 
	 * <p>
	 * This form avoids superfluous object creation when the logger is disabled
	 * for level DEBUG.
	 * </p>
	 * 
	 * @param format
	 *            the format string
	 * @param argArray
	 *            the arguments
	 */
	public void debug(String format, Object[] argArray) {
		if (isDebugEnabled()) {
			log(Level.DEBUG, format, argArray);
		}
	}

	/**
	 * Log an exception (throwable) at level DEBUG with an accompanying message.
	 * 
	 * @param msg
	 *            the message accompanying the exception
	 * @param t
	 *            the exception (throwable) to log
	 */
	public void debug(String msg, Throwable t) {
		if (isDebugEnabled()) {
			log(Level.DEBUG, msg, t);
		}
	}


	/**
	 * No Marker variant is supported. All of them throw UnsupportedOperationException, so callers
	 * must use the marker-free overloads.
	 */
	public void debug(Marker marker, String msg) {			
		throw new UnsupportedOperationException();
	}

	/**
	 * Log a message at the DEBUG level according to the specified format and
	 * arguments.
	 * <p/>
	 * <p>
	 * This form avoids superfluous string concatenation when the logger is
	 * disabled for the DEBUG level. However, this variant incurs the hidden
	 * (and relatively small) cost of creating an <code>Object[]</code> before
	 * invoking the method, even if this logger is disabled for DEBUG. The
	 * variants taking {@link #debug(String , Object) one} and
	 * {@link #debug(String , Object, Object) two} arguments exist solely in
	 * order to avoid this hidden cost.
	 * </p>
	 * 
	 * @param format
	 *            the format string
	 * @param arg1
	 *            the first argument
	 * @param arg2
	 *            the second argument
	 */
	public void debug(String format, Object arg1, Object arg2) {
		if (isDebugEnabled()) {
			log(Level.DEBUG, format, arg1, arg2);
		}
	}

	public void debug(Marker marker, String format, Object arg) {
		throw new UnsupportedOperationException();
	}

	public void debug(Marker marker, String format, Object[] argArray) {
		throw new UnsupportedOperationException();
	}

	public void debug(Marker marker, String msg, Throwable t) {
		throw new UnsupportedOperationException();
	}

	public void debug(Marker marker, String format, Object arg1, Object arg2) {
		throw new UnsupportedOperationException();
	}

	public void error(String msg) {
		if (isErrorEnabled()) {
			log(Level.ERROR, msg);
		}
	}

	public void error(String format, Object arg) {
		if (isErrorEnabled()) {
			log(Level.ERROR, format, arg);
		}
	}

	public void error(String format, Object[] argArray) {
		if (isErrorEnabled()) {
			log(Level.ERROR, format, argArray);
		}
	}

	public void error(String msg, Throwable t) {
		if (isErrorEnabled()) {
			log(Level.ERROR, msg, t);
		}
	}

	public void error(Marker marker, String msg) {		
		throw new UnsupportedOperationException();
	}

	public void error(String format, Object arg1, Object arg2) {
		if (isErrorEnabled()) {
			log(Level.ERROR, format, arg1, arg2);
		}
	}

	public void error(Marker marker, String format, Object arg) {
		throw new UnsupportedOperationException();
	}

	public void error(Marker marker, String format, Object[] argArray) {
		throw new UnsupportedOperationException();
	}

	public void error(Marker marker, String msg, Throwable t) {
		throw new UnsupportedOperationException();
	}

	public void error(Marker marker, String format, Object arg1, Object arg2) {
		throw new UnsupportedOperationException();
	}

	public String getName() {
		return loggerName;
	}

	public void info(String msg) {
		if (isInfoEnabled()) {
			log(Level.INFO, msg);
		}
	}

	public void info(String format, Object arg) {
		if (isInfoEnabled()) {
			log(Level.INFO, format, arg);
		}
	}

	public void info(String format, Object[] argArray) {
		if (isInfoEnabled()) {
			log(Level.INFO, format, argArray);
		}
	}

	public void info(String msg, Throwable t) {
		if (isInfoEnabled()) {
			log(Level.INFO, msg, t);
		}
	}

	public void info(Marker marker, String msg) {
		throw new UnsupportedOperationException();
	}

	public void info(String format, Object arg1, Object arg2) {
		if (isInfoEnabled()) {
			log(Level.INFO, format, arg1, arg2);
		}
	}

	public void info(Marker marker, String format, Object arg) {
		throw new UnsupportedOperationException();
	}

	public void info(Marker marker, String format, Object[] argArray) {
		throw new UnsupportedOperationException();
	}

	public void info(Marker marker, String msg, Throwable t) {
		throw new UnsupportedOperationException();
	}

	public void info(Marker marker, String format, Object arg1, Object arg2) {
		throw new UnsupportedOperationException();
	}

	public boolean isErrorEnabled() {
		// ERROR, TRACE and WARN are checked through isEnabledFor, while DEBUG and INFO use log4j's
		// dedicated checks. Either way the answer comes from the wrapped log4j logger.
		return getLogger().isEnabledFor(Level.ERROR);
	}

	public boolean isInfoEnabled() {
		return getLogger().isInfoEnabled();
	}

	public boolean isTraceEnabled() {
		return getLogger().isEnabledFor(Level.TRACE);
	}

	public boolean isWarnEnabled() {
		return getLogger().isEnabledFor(Level.WARN);
	}

	/**
	 * The Marker-aware checks always report false, matching the Marker log methods, which throw.
	 */
	public boolean isDebugEnabled(Marker marker) {
		return false;
	}

	public boolean isErrorEnabled(Marker marker) {
		return false;
	}

	public boolean isInfoEnabled(Marker marker) {
		return false;
	}

	public boolean isTraceEnabled(Marker marker) {
		return false;
	}

	public boolean isWarnEnabled(Marker marker) {
		return false;
	}

	public void trace(String msg) {
		if (isTraceEnabled()) {
			log(Level.TRACE, msg);
		}
	}

	public void trace(String format, Object arg) {
		if (isTraceEnabled()) {
			log(Level.TRACE, format, arg);
		}
	}

	public void trace(String format, Object[] argArray) {
		if (isTraceEnabled()) {
			log(Level.TRACE, format, argArray);
		}
	}

	public void trace(String msg, Throwable t) {
		if (isTraceEnabled()) {
			log(Level.TRACE, msg, t);
		}
	}

	public void trace(Marker marker, String msg) {		
		throw new UnsupportedOperationException();
	}

	public void trace(String format, Object arg1, Object arg2) {
		if (isTraceEnabled()) {
			log(Level.TRACE, format, arg1, arg2);
		}
	}

	public void trace(Marker marker, String format, Object arg) {
		throw new UnsupportedOperationException();
	}

	public void trace(Marker marker, String format, Object[] argArray) {
		throw new UnsupportedOperationException();
	}

	public void trace(Marker marker, String msg, Throwable t) {
		throw new UnsupportedOperationException();
	}

	public void trace(Marker marker, String format, Object arg1, Object arg2) {
		throw new UnsupportedOperationException();
	}

	public void warn(String msg) {
		if (isWarnEnabled()) {
			log(Level.WARN, msg);
		}
	}

	public void warn(String format, Object arg) {
		if (isWarnEnabled()) {
			log(Level.WARN, format, arg);
		}
	}

	public void warn(String format, Object[] argArray) {
		if (isWarnEnabled()) {
			log(Level.WARN, format, argArray);
		}
	}

	public void warn(String msg, Throwable t) {
		if (isWarnEnabled()) {
			log(Level.WARN, msg, t);
		}
	}

	public void warn(Marker marker, String msg) {		
		throw new UnsupportedOperationException();
	}

	public void warn(String format, Object arg1, Object arg2) {
		if (isWarnEnabled()) {
			log(Level.WARN, format, arg1, arg2);
		}
	}

	public void warn(Marker marker, String format, Object arg) {
		throw new UnsupportedOperationException();
	}

	public void warn(Marker marker, String format, Object[] argArray) {
		throw new UnsupportedOperationException();
	}


	public void warn(Marker marker, String msg, Throwable t) {
		throw new UnsupportedOperationException();
	}

	public void warn(Marker marker, String format, Object arg1, Object arg2) {
		throw new UnsupportedOperationException();
	}
	
	/*
	 * Internal logging methods.
	 */

	private void log(Level level, String message) {
		// The cast selects the (Level, String, Throwable) overload. Without it the call would
		// match the single-argument format overload, and the message would be run through
		// MessageFormatter.
		log(level, message, (Throwable) null);
	}

	private void log(Level level, String format, Object arg) {
		// MessageFormatter fills the {} placeholders. Any throwable it separates from the
		// arguments is passed on as the logged exception.
		FormattingTuple ft = MessageFormatter.format(format, arg);
		log(level, ft.getMessage(), ft.getThrowable());
	}

	private void log(Level level, String format, Object arg1, Object arg2) {
		FormattingTuple ft = MessageFormatter.format(format, arg1, arg2);
		log(level, ft.getMessage(), ft.getThrowable());
	}

	private void log(Level level, String format, Object[] argArray) {
		FormattingTuple ft = MessageFormatter.arrayFormat(format, argArray);
		log(level, ft.getMessage(), ft.getThrowable());
	}

	private void log(Level level, String message, Throwable t) {
		// Every log path ends here. The prefix is added at this point, and the level was already
		// checked by the public caller.
		getLogger().log(FQCN, level, constructMessage(message), t);
	}
}
