package com.ibm.openpages.api.service.local.logging;

import com.ibm.openpages.api.logging.ILoggerFactory;
import com.openpages.aurora.common.logging.LoggerFactory;

import org.apache.commons.logging.Log;
import org.slf4j.Logger;

public class LoggerFactoryImpl implements ILoggerFactory {

	@Override
	public Log getLogger(Class<?> clazz) {
		return LoggerFactory.getLogger(clazz.getName());
	}
	
	@Override
	public  Log getLogger(String className) {
		return LoggerFactory.getLogger(className);
	}

	@Override
	public  Log getLogger() {
		return getLogger(getInvokingClass());
	}

	@Override
	public Logger getSimpleLogger(Class<?> clazz) {
		return LoggerFactory.getSimpleLogger(clazz.getName());
	}
	
	@Override
	public Logger getSimpleLogger(String className) {
		return LoggerFactory.getSimpleLogger(className);
	}
	
	@Override
	public Logger getSimpleLogger() {
		return getSimpleLogger(getInvokingClass());
	}
	
	// Picks the class name of a frame above this factory from the current stack,
	// falling back to the factory interface name when the stack is too short.
	private String getInvokingClass() {
		String invokingClass = null;
		
		StackTraceElement[] callerClasses = Thread.currentThread().getStackTrace();

		try {
			// Counting frames from 0: getStackTrace, this method, the no-argument getter, then
			// that getter's caller at 3. Index 3 is used whatever the stack length.
			if (callerClasses.length >= 5) {
				invokingClass = callerClasses[3].getClassName();
			} else {
				invokingClass = callerClasses[3].getClassName();
			}
		} catch (IndexOutOfBoundsException iobe) {
			// A JVM may return a shortened or empty stack, so index 3 can also be out of range.
			// The interface name then serves as the logger name.
			invokingClass = ILoggerFactory.class.getName();
		}
		return invokingClass;
	}
}
