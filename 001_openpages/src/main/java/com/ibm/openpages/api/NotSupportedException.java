package com.ibm.openpages.api;

/**
 * Thrown when the requested operation is not supported.
 */
public class NotSupportedException extends OpenPagesException {

	private static final long serialVersionUID = 1256079997673319420L;

	public NotSupportedException(String message) {
		super(message);
	}
}
