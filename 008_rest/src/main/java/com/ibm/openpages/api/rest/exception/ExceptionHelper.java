package com.ibm.openpages.api.rest.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Helper for the JAX-RS exception handler classes.
 */
public class ExceptionHelper {

	/**
	 * Private constructor to prevent instantiation
	 */
	private ExceptionHelper() {}

	/**
	 * Gets the stack trace of an exception, causes included, as the text of an error response.
	 * 
	 * @param exception the exception
	 * @return the stack trace text
	 */
	public static String getStackTrace(Throwable exception) {
		StringWriter writer = new StringWriter();
		exception.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
}
