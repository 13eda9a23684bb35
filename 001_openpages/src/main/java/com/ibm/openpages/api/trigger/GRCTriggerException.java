package com.ibm.openpages.api.trigger;

import com.openpages.sdk.common.ErrorMessage;
import com.openpages.sdk.trigger.TriggerException;

import java.util.List;

/**
 * This is an exception associated with an exception thrown from a 
 * user defined Trigger Logic. 
 * 
 */
public class GRCTriggerException extends TriggerException {

	private static final long serialVersionUID = -8722348261592224353L;

	/**
	 * Constructor for GRCTriggerException.
	 * @param pkg
	 * @param args
	 * @param originalCause
	 */
	public GRCTriggerException(ErrorMessage pkg,
			List<Object> args, Throwable originalCause) {
		// All three arguments go to TriggerException unchanged; args are the positional parameters
		// of the message in pkg.
		super(pkg, args, originalCause);
		
	}

}
