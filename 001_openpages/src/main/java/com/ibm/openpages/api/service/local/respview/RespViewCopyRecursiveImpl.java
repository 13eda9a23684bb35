/*
 * Holds the settings of a recursive response view copy: whether children are auto-named, a
 * conflict behavior string, type names and parent-child associations; it has no setters, so values
 * come only from the constructor or from JSON.
 */
package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.List;

/**
 * Jackson reads and writes the private fields directly, ignores the getters, and leaves null
 * fields out of the output.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RespViewCopyRecursiveImpl implements Serializable {
	private static final long serialVersionUID = -8543580126246116815L;

	private boolean autoNameChildren;
	private String conflictBehavior;
	private List<String> types;
	private List<RespViewParentChildAssociation> associations;

	/**
	 * Leaves the flag false and every other field null, ready for Jackson to fill in.
	 */
	public RespViewCopyRecursiveImpl() {
		// default constructor
	}

	public RespViewCopyRecursiveImpl(boolean autoNameChildren, String conflictBehavior, List<String> types,
			List<RespViewParentChildAssociation> associations) {

		this.autoNameChildren = autoNameChildren;
		this.conflictBehavior = conflictBehavior;
		// The lists are kept by reference, so later changes by the caller show up here.
		this.types = types;
		this.associations = associations;
	}

	public boolean isAutoNameChildren() {
		return this.autoNameChildren;
	}

	public String getConflictBehavior() {
		return this.conflictBehavior;
	}

	public List<String> getTypes() {
		return this.types;
	}

	public List<RespViewParentChildAssociation> getAssociations() {
		return associations;
	}

}
