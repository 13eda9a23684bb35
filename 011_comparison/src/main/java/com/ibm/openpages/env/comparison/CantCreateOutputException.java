/*
 * Checked exception raised when a summary or detail output file cannot be written; main catches it
 * and exits with EX_CANTCREAT (73).
 */
package com.ibm.openpages.env.comparison;

public class CantCreateOutputException extends Exception {
	private static final long serialVersionUID = 741791017761263859L;

	public CantCreateOutputException(String message, Throwable cause) {
		super(message, cause);
	}

	public CantCreateOutputException(String message) {
		super(message);
	}

	public CantCreateOutputException(Throwable cause) {
		super(cause);
	}
}
