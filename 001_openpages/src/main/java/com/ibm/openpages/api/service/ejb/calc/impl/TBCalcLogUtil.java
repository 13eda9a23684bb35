/*
 * Static debug and trace helpers built on one shared logger. An enter call returns a
 * System.nanoTime() start value, or 0 when logging is off, and the caller hands that value to
 * logExit to log the elapsed time. logExit picks a short debug exit when trace is off, or a trace
 * exit with the arguments and the return value when trace is on. Each helper checks the log level
 * before it formats anything.
 */
package com.ibm.openpages.api.service.ejb.calc.impl;

import com.openpages.aurora.common.logging.LogUtils;
import com.openpages.aurora.common.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public class TBCalcLogUtil {

	static Logger _logger = LoggerFactory.getSimpleLogger();

	/**
	 * Returns 0 when debug is off. No exit line is written in that case, so the 0 is never used to
	 * compute a duration.
	 */
	static long logEnterAndReturnTime(Class<?> callingClass, String method)
	{
		if (!_logger.isDebugEnabled()) return 0;
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "(enter)", null, null);
		return System.nanoTime();
	}
	
	static long logEnterAndReturnTimeTrace(Class<?> callingClass, String method)
	{
		// With trace off but debug on, no enter line is logged but a start time is still returned,
		// so the later debug exit can report the duration.
		if (!_logger.isTraceEnabled()) return _logger.isDebugEnabled() ? System.nanoTime() : 0;
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "(enter)", null, null);
		return System.nanoTime();
	}

	/**
	 * Also returns a start time, so a message can double as the timing start for a later logExit.
	 */
	static long logDebugMessage(Class<?> callingClass, String method, String message)
	{
		if (!_logger.isDebugEnabled()) return 0;
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "debug", null, new Object[] {"message", message});
		return System.nanoTime();
	}
	
	static long logDebugMessage(Class<?> callingClass, String method, Object[] messages)
	{
		if (!_logger.isDebugEnabled()) return 0;
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "debug", null, messages);
		return System.nanoTime();
	}


	
	/**
	 * Positional arguments are relabelled only on the trace path.
	 */
	static void logExit(Class<?> callingClass, String method, long startTime, Object returnedObject, Object[] args)
	{
		if (!_logger.isTraceEnabled())
		{
			debugExit(callingClass, method, startTime);
		}
		else
		{
			traceExit(callingClass, method, startTime, returnedObject, args, true);
		}
		
	}
	
	static void logExit(Class<?> callingClass, String method, long startTime, Object returnedObject, Map<String, Object> args)
	{
		if (!_logger.isTraceEnabled())
		{
			debugExit(callingClass, method, startTime);
		}
		else
		{
			// Flattens the map into key, value pairs, e.g. {id=5} becomes ["id", 5]. A null map
			// gives an empty array.
			List<Object> argList = new ArrayList<Object>();
			if (args != null){
				for (String key : args.keySet()){
					argList.add(key);
					argList.add(args.get(key));
				}
			}
			// Passes false because the pairs are already named.
			traceExit(callingClass, method, startTime, returnedObject, argList.toArray(), false);
		}
		
	}
	
	static void logError(Class<?> callingClass, String method, Object[] args, Throwable throwable)
	{
		if (!_logger.isDebugEnabled()) return;
		LogUtils.formalizeError(_logger, callingClass.getSimpleName(), method, "Exception", null, args, throwable);
	}
	
	static void logDebug(Class<?> callingClass, String method, Object[] args, Throwable throwable)
	{
		if (!_logger.isDebugEnabled()) return;
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "Exception", null, args, null, throwable);
	}

	private static void debugExit(Class<?> callingClass, String method, long startTime)
	{
		if (!_logger.isDebugEnabled()) return;
		// Elapsed nanoseconds are measured from the start value returned by an enter call.
		LogUtils.formalizeDebug(_logger, callingClass.getSimpleName(), method, "(exit)", System.nanoTime() - startTime, null);
	}
	
	private static void traceExit(Class<?> callingClass, String method, long startTime, Object returnedObject, Object[] args, boolean namedArgs)
	{
		if (!_logger.isTraceEnabled()) return;
		Object[] formalizedArgs = args;
		// Names each positional argument by its index, e.g. [x, y] becomes ["arg_0", x, "arg_1",
		// y]. A null array is passed through unchanged.
		if (args != null && namedArgs) {
			List<Object> argList = new ArrayList<Object>();
			for (int i = 0; i < args.length; i++) {
				argList.add("arg_" + i);
				argList.add(args[i]);
			}
			formalizedArgs = argList.toArray();
		}
		LogUtils.formalizeTrace(_logger, callingClass.getSimpleName(), method, "(exit)", System.nanoTime() - startTime, formalizedArgs, new Object[] {"return", returnedObject});
	}
}
