/*
 * Converts one IObjectPermission into an ObjectPermissionType bean from a caller-supplied
 * ObjectFactory, copying the four access flags plus the object type, root folder and permission
 * ids as strings.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.ObjectPermissionType;
import com.ibm.openpages.api.security.IObjectPermission;

public class ObjectPermissionUtils 
{
	private IObjectPermission objectPermission = null;
	private FieldHelper fieldHelper;
	
	public ObjectPermissionUtils(IObjectPermission objectPermission)
	{
    	this.objectPermission = objectPermission;
	}
	
	public ObjectPermissionType getObjectPermissionType(
					ObjectFactory objectFactory)
	{
		final ObjectPermissionType objectPermissionType = objectFactory.createObjectPermissionType();

		objectPermissionType.setCanAssociate(objectPermission.getCanAssociate());
		objectPermissionType.setCanDelete(objectPermission.getCanDelete());
		objectPermissionType.setCanRead(objectPermission.getCanRead());
		objectPermissionType.setCanWrite(objectPermission.getCanWrite());
		// The object type id is reached through the permission's type definition, so a null type
		// definition makes this call throw NullPointerException.
		objectPermissionType.setObjectTypeId(objectPermission.getTypeDefinition().getId().toString());
		objectPermissionType.setRootFolderId(objectPermission.getRootFolderId().toString());
		objectPermissionType.setId(objectPermission.getId().toString());
		
		
		return objectPermissionType;
	}
}
