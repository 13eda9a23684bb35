/*
 * A validation exception that carries the alerts explaining why a view change was rejected. Its
 * message joins the alert messages unless the constructor that takes a cause is used.
 */
package com.ibm.openpages.api.service.local.respview;

import com.ibm.openpages.api.InvalidArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A exception to represent a failure to validate a requested change to a view definition 
 * or part of a view definition.
 */
public class RespViewValidationException extends InvalidArgumentException {
	private static final long serialVersionUID = 58096957453873770L;
	
	private List<AlertImpl> alerts = null;
	
	
	/**
	 * Example: alerts with messages "A" and "B" give "A\n\tB"; an empty list gives "".
	 */
	public static String constructMsg(List<AlertImpl> alerts) {
		final StringBuilder buf = new StringBuilder();
		
		for (AlertImpl alert : alerts) {
			if (buf.length() > 0)
				buf.append("\n\t");
			buf.append(alert.getMessage());
		}
		
		return buf.toString();
	}
	
	
	public RespViewValidationException(List<AlertImpl> alerts) {
		super( constructMsg(alerts) );
		// The list is copied, so later changes to the caller's list do not affect the alerts.
		this.alerts = new ArrayList<AlertImpl>(alerts);
	}
	
	
	public RespViewValidationException(List<AlertImpl> alerts, Throwable cause) {
		// The message comes from the cause, not from the alerts.
		super(cause);
		this.alerts = new ArrayList<AlertImpl>(alerts);
	}
	
	
	public List<AlertImpl> getAlerts() {
		// Returns a read-only view of the internal copy.
		return alerts != null ? Collections.unmodifiableList(alerts) : null;
	}

}
