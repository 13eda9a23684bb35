/*
 * Result column built from a field map: its name is the map's "name" entry, cast to String, and
 * its function flag is always false. The map object itself is kept for getFieldMap.
 */
package com.ibm.openpages.service.query.impl;

import com.openpages.sdk.repository.Property;

import java.util.Map;

public class RepositoryColumnRemote extends RepositoryColumn {

	private static final long serialVersionUID = -7175601922495948054L;
	private final Map<String, Object> fieldMap;
	
	public RepositoryColumnRemote(Map<String,Object> fieldMap, Property property){
		super((String)fieldMap.get("name"), property, false);
		this.fieldMap = fieldMap;
	}
	
	public Map<String,Object> getFieldMap(){
		return fieldMap;
	}
}
