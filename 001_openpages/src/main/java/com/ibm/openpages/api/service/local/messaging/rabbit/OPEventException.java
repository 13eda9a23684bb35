package com.ibm.openpages.api.service.local.messaging.rabbit;

import com.ibm.openpages.api.OpenPagesException;

/**
 * Class to represent all non-system exceptions thrown by OP Events Engine.
 *
 */
public class OPEventException extends OpenPagesException {

	// ========================================================================
	// Constructor
	// ------------------------------------------------------------------------
	public OPEventException() {
		// Only these two forms exist, so no underlying cause can be attached when raising this
		// exception.
		super();
	}
	
	public OPEventException(String message) {
		super(message);
	}

}
