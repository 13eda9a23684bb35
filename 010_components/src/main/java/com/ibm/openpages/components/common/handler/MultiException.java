/*
 * Carries several exceptions keyed by Long, plus one HTTP status, which ExceptionResolver reports
 * as a list of errors under that status.
 */
package com.ibm.openpages.components.common.handler;

import java.util.Map;

import org.springframework.http.HttpStatus;

public class MultiException extends Exception{
	
	private Map<Long,Exception> exceptionMap;
	private HttpStatus status;
	
	public MultiException(Map<Long, Exception> exceptionMap, HttpStatus status) {
		this.exceptionMap = exceptionMap;
		this.status = status;
	}

	public Map<Long, Exception> getExceptionMap() {
		return exceptionMap;
	}

	public HttpStatus getStatus() {
		return status;
	}
	
}
