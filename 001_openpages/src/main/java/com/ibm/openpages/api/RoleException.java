package com.ibm.openpages.api;

/**
 * Thrown when a role cannot be assigned or revoked.
 */
public class RoleException extends OpenPagesException {

	private static final long serialVersionUID = 3309414409472249901L;

	public RoleException(Throwable cause) {
		super(cause);
	}
}
