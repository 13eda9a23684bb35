/*
 * Search-specific subclass of OpenPagesException whose constructors pass their arguments straight
 * to the matching superclass constructors. The variants taking an error code and a single
 * additional text wrap that text in a one-element parameter list, so one detail string travels
 * through the same error-code path as a full parameter list.
 */
package com.ibm.openpages.api.search;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;

import java.util.Arrays;
import java.util.List;

public class SearchException extends OpenPagesException {

	private static final long serialVersionUID = 5860253121647553889L;

	public SearchException() {
	}

	public SearchException(ErrorCode errorCode, List<Object> parameters,
			Throwable cause) {
		super(errorCode, parameters, cause);
	}

	public SearchException(ErrorCode errorCode,
			String additionalErrorText, Throwable cause) {
		super(errorCode, Arrays.<Object> asList(additionalErrorText), cause);
	}

	public SearchException(ErrorCode errorCode,
			String additionalErrorText) {
		super(errorCode, Arrays.<Object> asList(additionalErrorText));
	}

	public SearchException(ErrorCode errorCode, List<Object> parameters) {
		super(errorCode, parameters);
	}

	public SearchException(String message, Throwable cause) {
		super(message, cause);
	}

	public SearchException(String message) {
		super(message);
	}

	public SearchException(Throwable cause) {
		super(cause);
	}
}
