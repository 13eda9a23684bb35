/*
 * Holds an In-type find condition: an attribute name, a list of string values and an invertMatch
 * flag, kept as plain state with no evaluation here. The constructor requires a non-null
 * attribute; getValues returns a read-only view of the copy that setValues stores.
 */
package com.ibm.openpages.api.service.local.configuration;

import com.ibm.openpages.api.Check;
import com.ibm.openpages.api.configuration.IFindCondition;
import com.ibm.openpages.api.configuration.IFindInCondition;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FindInConditionImpl implements IFindInCondition, Serializable {

	private static final long serialVersionUID = -9183666879152077393L;

	private boolean invertMatch = false;

	private String attribute;

	/**
	 * Null until setValues is called; passing null resets it to null.
	 */
	private List<String> values;

	public ConditionType getType() {
		return ConditionType.In;
	}

	public FindInConditionImpl(String attribute, boolean invertMatch) {
		Check.checkNotNull(attribute);
		this.attribute = attribute;
		this.invertMatch = invertMatch;
	}

	public boolean isInvertMatch() {
		return invertMatch;
	}

	public void setInvertMatch(boolean invertMatch) {
		this.invertMatch = invertMatch;
	}

	public String getAttribute() {
		return attribute;
	}

	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	public List<String> getValues() {
		return values != null ? Collections.unmodifiableList(values) : null;
	}

	public void setValues(List<String> values) {
		this.values = values != null ? new ArrayList<String>(values) : null;
	}

}
