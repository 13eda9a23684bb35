package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RoleAssignmentType;
import com.ibm.openpages.api.security.IRoleAssignment;

public class RoleAssignmentUtils
{
    private IRoleAssignment role = null;

	public RoleAssignmentUtils(IRoleAssignment role)
	{
    	this.role = role;
	}
	
    /**
     * Maps a role assignment to its bean. The folder is sent by path, while the role template,
     * object type and security principal are sent by id. Every referenced object must be non-null.
     */
    public RoleAssignmentType getRoleAssignmentType(
    			ObjectFactory objectFactory)
    {
    	final RoleAssignmentType reType = objectFactory.createRoleAssignmentType();

        reType.setRoleName(role.getRoleTemplateName());
        reType.setId(role.getId().toString());
        reType.setFolder(role.getFolder().getPath());
        reType.setRole(role.getRoleTemplate().getId().toString());
        reType.setObjectType(role.getTypeDefinition().getId().toString());
        reType.setObjectTypeName(role.getTypeDefinition().getName());
        reType.setSecurityPrincipal(role.getSecurityPrincipal().getId().toString());
       
    	return reType;
    }
}
