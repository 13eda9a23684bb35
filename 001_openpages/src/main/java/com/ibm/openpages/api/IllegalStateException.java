package com.ibm.openpages.api;

/**
 * Thrown when an object is not in a state that allows the requested operation, for example when it is locked.
 */
public class IllegalStateException extends OpenPagesException {

	private static final long serialVersionUID = 994806213736308117L;

	public IllegalStateException(String message) {
		super(message);
	}

	public IllegalStateException(String message, Throwable cause) {
		super(message, cause);
	}
}
