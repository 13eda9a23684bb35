/*
 * One named column of a query result row, holding its repository Property and a flag for a
 * function column; the package-private constructor sets all three and only getters are exposed.
 */
package com.ibm.openpages.service.query.impl;

import com.ibm.openpages.service.query.IRepositoryColumn;
import com.openpages.sdk.common.AbstractObject;
import com.openpages.sdk.repository.Property;

public class RepositoryColumn extends AbstractObject implements IRepositoryColumn{
	
	private static final long serialVersionUID = -4823758350846005926L;
	private Property property;
	private String name;
	private boolean isFunctionColumn = false;

	RepositoryColumn(String name, Property property, boolean isFunctionColumn){
		this.name = name;
		this.property = property;
		this.isFunctionColumn = isFunctionColumn;
	}


	public Property getProperty() {
		return property;
	}

	public String getName() {
		return name;
	}
	
	public boolean getIsFunctionColumn(){
		return isFunctionColumn;
	}

}
