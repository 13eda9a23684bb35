/*
 * Checked exception carrying the error details and the HTTP status of a failed AI model call.
 */
package com.ibm.openpages.api.service.ejb.ai.impl.base.api;

public class AIApiResponseException extends Exception {

	private AIApiResponseError responseError;
	/**
	 * Stays 0 until setHttpStatus is called, because the constructor does not set it.
	 */
	private int httpStatus;
	
	public AIApiResponseException(AIApiResponseError responseError) {
		// The message is built from responseError's own message, so passing a null responseError
		// throws here.
		super("There was a problem calling the AI Model - " + responseError.getErrorMessage());
		this.responseError = responseError;
	}
	
	public AIApiResponseError getResponseError() { return responseError; }
	public void setResponseError(AIApiResponseError responseError) { this.responseError = responseError; }
	
	public int getHttpStatus() { return httpStatus; }
	public void setHttpStatus(int httpStatus) { this.httpStatus = httpStatus; }
}
