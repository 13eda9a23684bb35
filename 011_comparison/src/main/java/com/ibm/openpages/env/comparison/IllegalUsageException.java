package com.ibm.openpages.env.comparison;

/**
 * Thrown when the command line has too few arguments; main exits with code 64.
 */
public class IllegalUsageException extends Exception {
	private static final long serialVersionUID = 2916477012345417301L;

	public IllegalUsageException(String message) {
		super(message);
	}
}
