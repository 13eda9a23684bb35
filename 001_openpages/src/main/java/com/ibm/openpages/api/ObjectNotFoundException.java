/*
 * Signals a missing object through OpenPagesException, with constructors for no detail, a message,
 * a cause, or a message with its cause.
 */
package com.ibm.openpages.api;

/**
 * Thrown when the requested object cannot be found.
 */
public class ObjectNotFoundException extends OpenPagesException {

	private static final long serialVersionUID = 315373462130005632L;

	/**
	 * Passes neither a message nor a cause on.
	 */
	public ObjectNotFoundException() {
		super();
	}

	public ObjectNotFoundException(String message) {
		super(message);
	}

	public ObjectNotFoundException(String message, Throwable cause) {
		super(message, cause);
	}

	public ObjectNotFoundException(Throwable cause) {
		super(cause);
	}
}
