package com.ibm.openpages.api;

import java.util.Arrays;

/**
 * Thrown when the object to be created already exists.
 */
public class ObjectAlreadyExistsException extends OpenPagesException {

	private static final long serialVersionUID = 407468856744019678L;

	public ObjectAlreadyExistsException(String message) {
		super(message);
	}

	public ObjectAlreadyExistsException(Throwable cause) {
		super(cause);
	}

	/**
	 * The name of the object that already exists is the single parameter of the error message.
	 */
	public ObjectAlreadyExistsException(int errorCode, String name) {
		super(new ErrorCode(errorCode), Arrays.<Object> asList(name));
	}
}
