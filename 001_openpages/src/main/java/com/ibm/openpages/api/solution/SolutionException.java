package com.ibm.openpages.api.solution;

import com.ibm.openpages.api.ErrorCode;
import com.ibm.openpages.api.OpenPagesException;

import java.util.List;

/**
 * An exception thrown when there is an error with a Solution. 
 */
public class SolutionException extends OpenPagesException {

	private static final long serialVersionUID = 7812886305605947975L;

	/**
	 * Creates a new runtime {@link SolutionException} with the error message id
	 * 
	 * @param errorMessageId The error code for the error condition
	 */
	public SolutionException(int errorMessageId, List<Object> parameters, Throwable cause) {
		// The message id is wrapped in an ErrorCode and passed to OpenPagesException together with
		// the parameters and cause.
		super(new ErrorCode(errorMessageId), parameters, cause);
	}
}
