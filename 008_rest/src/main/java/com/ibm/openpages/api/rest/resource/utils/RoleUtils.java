/*
 * Builds a RoleType bean from an IRoleTemplate with a caller-supplied ObjectFactory, copying name,
 * description, id, type name and the enabled and locked flags, and converting both dates through a
 * FieldHelper made in the constructor.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RoleType;
import com.ibm.openpages.api.security.IRoleTemplate;

public class RoleUtils
{
	private IRoleTemplate role = null;
	private FieldHelper fieldHelper;
	
	public RoleUtils(IRoleTemplate role)
	{
    	this.role = role;
    	// Created once per instance and reused by each getRoleType call.
    	fieldHelper = new FieldHelper();
	}
	
    public RoleType getRoleType(
    			ObjectFactory objectFactory)
    {
    	final RoleType reType = objectFactory.createRoleType();

	    reType.setDateChanged(fieldHelper.getDate(role.getDateChanged()));
	    reType.setRoleName(role.getName());
	    reType.setDateCreated(fieldHelper.getDate(role.getDateCreated()));
	    reType.setDescription(role.getDescription());
	    reType.setId(role.getId().toString());
	    reType.setGrcObjectType(role.getTypeDefinition().getName());
	    reType.setIsEnabled(role.isEnabled());
	    reType.setIsLocked(role.isLocked());
       
    	return reType;
    }      
}
