package com.ibm.openpages.api;

/**
 * Thrown when an argument passed to an API method is not valid.
 */
public class InvalidArgumentException extends OpenPagesException {

	private static final long serialVersionUID = 2238030403856312592L;

	public InvalidArgumentException() {
		super();
	}

	public InvalidArgumentException(String message) {
		super(message);
	}

	public InvalidArgumentException(String message, Throwable cause) {
		super(message, cause);
	}

	public InvalidArgumentException(Throwable cause) {
		super(cause);
	}
}
