package com.ibm.openpages.api;

import java.util.List;

/**
 * Thrown when the user has no permission for the requested operation.
 */
public class AccessDeniedException extends OpenPagesException {

	private static final long serialVersionUID = 872280465438134542L;

	public AccessDeniedException(String message) {
		super(message);
	}

	public AccessDeniedException(String message, Throwable cause) {
		super(message, cause);
	}

	public AccessDeniedException(ErrorCode code, List<Object> parameters, Throwable cause) {
		super(code, parameters, cause);
	}
}
