/*
 * Writes entry, exit, debug and error records through one shared logger, and each method checks
 * the logger's level first so nothing is formatted when that level is off. The entry methods
 * return a System.nanoTime() start time, or 0 when disabled. Callers pass that value back to
 * logExit, which logs the elapsed nanoseconds, and also the arguments and return value when trace
 * is enabled.
 */
package com.ibm.openpages.api.service.ejb.workflow.impl;

import com.openpages.aurora.common.logging.LogUtils;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

/**
 * This class is a static class intended to allow consistent logging output.
 *
 */
public class WFLogUtil {
	
	static Logger _logger = LoggerFactory.getSimpleLogger();

	/**
	 * Returns 0 without logging when debug is off; otherwise the returned time is meant to be
	 * handed to logExit as startTime.
	 */
	static long logEnterAndReturnTime (Class<?> callingClass, String methodName) {
		
		if (!_logger.isDebugEnabled()) {
			return 0L;
		}
		
		LogUtils.formalizeDebug(
				_logger,
				callingClass.getSimpleName(),
				methodName,
				"(enter)",
				null,
				null
		);
		
		return System.nanoTime();
	}

	/**
	 * Gated on trace rather than debug, but still writes the entry record at debug level through
	 * formalizeDebug.
	 */
	static long logEnterAndReturnTimeTrace (Class<?> callingClass, String methodName) {
		
		if (!_logger.isTraceEnabled()) {
			return 0L;
		}
		
		LogUtils.formalizeDebug(
				_logger,
				callingClass.getSimpleName(),
				methodName,
				"(enter)",
				null,
				null
		);
		
		return System.nanoTime();
	}
	
	/**
	 * The message goes out as the single named pair "message", message, and the method returns a
	 * start time as the entry methods do.
	 */
	static long logDebugMessage (Class<?> callingClass, String methodName, String message) {
		
		if (!_logger.isDebugEnabled()) {
			return 0L;
		}
		
		LogUtils.formalizeDebug(
				_logger,
				callingClass.getSimpleName(),
				methodName,
				"debug",
				null,
				new Object[]{
						"message",
						message
				}
		);
		
		return System.nanoTime();
	}

	static void logDebug (Class<?> callingClass, String methodName,
			Object[] args, Throwable t) {
		
		if (!_logger.isDebugEnabled()) {
			return;
		}
		
		LogUtils.formalizeDebug(
            _logger,
            callingClass.getSimpleName(),
            methodName,
            "Exception",
            null,
            args,
            // no return
            null,
            // throwable
            t
		);		
	}
	
	/**
	 * When trace is off only the elapsed time is logged; otherwise the positional args are given
	 * generated names by traceExit.
	 */
	static void logExit (Class<?> callingClass, String methodName, long startTime, Object returnedObject, Object[] args) {
		
		if (!_logger.isTraceEnabled()) {
			debugExit(callingClass, methodName, startTime);
		} else {
			traceExit(callingClass, methodName, startTime, returnedObject, args, true);
		}
	}
	
	/**
	 * The map is flattened into alternating key, value entries in keySet order, so traceExit is
	 * told not to add names of its own.
	 */
	static void logExit (Class<?> callingClass, String methodName, long startTime, Object returnedObject, Map<String,Object> args) {
		
		if (!_logger.isTraceEnabled()) {
			debugExit(callingClass, methodName, startTime);
		} else {
			List<Object> argList = new ArrayList<Object>();
			
			if (args != null) {
				for (String key : args.keySet()) {
					argList.add(key);
					argList.add(args.get(key));
				}
			}
			
			traceExit(callingClass, methodName, startTime, returnedObject, argList.toArray(), false);
		}
	}
	
	/**
	 * Writes at error level but is skipped whenever debug is disabled.
	 */
	static void logError(Class<?> callingClass, String methodName, Object[] args, Throwable t) {
		
		if (!_logger.isDebugEnabled()) {
			return;
		}
		
		LogUtils.formalizeError(
            _logger,
            callingClass.getSimpleName(),
            methodName,
            "Exception",
            null,
            args,
            /* Throwable */ t
		);		
	}
	
	private static void debugExit(Class<?> callingClass, String methodName, long startTime) {
		
		if (!_logger.isDebugEnabled()) {
			return;
		}
		
		LogUtils.formalizeDebug(
            _logger,
            callingClass.getSimpleName(),
            methodName,
            "(exit)",
            System.nanoTime() - startTime,
            /* No Arguments */ null
		);		
	}

	private static void traceExit(Class<?> callingClass, String methodName, long startTime, Object returnedObject, Object[] args, boolean prefaceArgs) {
		
		if (!_logger.isTraceEnabled()) {
			return;
		}
		
		Object[] namedArgs = args;
		
		// With prefaceArgs, args {x, y} become {"arg_0", x, "arg_1", y}, so every value is logged
		// beside a name.
		if (args != null && prefaceArgs == true) {
			List<Object> argList = new ArrayList<Object>();
			
			for (int i = 0; i < args.length; i++) {
				argList.add("arg_" + i);
				argList.add(args[i]);
			}
			
			namedArgs = argList.toArray();
		}
		
		LogUtils.formalizeTrace(
            _logger,
            callingClass.getSimpleName(),
            methodName,
            "(exit)",
            System.nanoTime() - startTime,
            namedArgs,
            new Object[]{
            		"return",
            		returnedObject
            }
		);		
	}
}
