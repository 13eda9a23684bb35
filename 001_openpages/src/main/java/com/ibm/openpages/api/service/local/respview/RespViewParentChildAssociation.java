package com.ibm.openpages.api.service.local.respview;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;

/**
 * A parent and child object type, by name, whose association a recursive copy keeps. Jackson
 * maps the fields directly and omits null ones.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class RespViewParentChildAssociation implements Serializable {
	private static final long serialVersionUID = 3309180264725873021L;

	private String parentTypeName;
	private String childTypeName;

	public RespViewParentChildAssociation() {
		// default constructor
	}

	public RespViewParentChildAssociation(String parentTypeName, String childTypeName) {
		this.parentTypeName = parentTypeName;
		this.childTypeName = childTypeName;
	}

	public String getParentTypeName() {
		return this.parentTypeName;
	}

	public String getChildTypeName() {
		return this.childTypeName;
	}

}
