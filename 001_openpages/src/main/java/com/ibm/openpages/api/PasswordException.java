package com.ibm.openpages.api;

/**
 * Thrown when a password does not satisfy the password policy.
 */
public class PasswordException extends OpenPagesException {

	private static final long serialVersionUID = 3354833257605625731L;

	public PasswordException(Throwable cause) {
		super(cause);
	}
}
