package com.ibm.openpages.components.rest;

import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.springframework.http.HttpStatus;

/**
 * JSON body sent back to the UI when a request fails.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RestError {

	private HttpStatus status;
	private String message;
	private String errorCode;
	/**
	 * Details of the failure, such as the head of the stack trace.
	 */
	private String data;
	/**
	 * Id of the object the error belongs to, when the request handled several.
	 */
	private String relatedId;
	/**
	 * Id of the field whose value caused the error.
	 */
	private String relatedPropertyId;

	public RestError(HttpStatus status, String message, String errorCode, String data) {
		this.status = status;
		this.message = message;
		this.errorCode = errorCode;
		this.data = data;
	}

	public HttpStatus getStatus() {
		return status;
	}

	public void setStatus(HttpStatus status) {
		this.status = status;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getRelatedId() {
		return relatedId;
	}

	public void setRelatedId(String relatedId) {
		this.relatedId = relatedId;
	}

	public String getRelatedPropertyId() {
		return relatedPropertyId;
	}

	public void setRelatedPropertyId(String relatedPropertyId) {
		this.relatedPropertyId = relatedPropertyId;
	}
}
