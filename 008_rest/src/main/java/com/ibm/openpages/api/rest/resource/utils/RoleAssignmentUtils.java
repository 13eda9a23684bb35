/*
 * Flattens one IRoleAssignment into a RoleAssignmentType bean from a caller-supplied
 * ObjectFactory, writing references as string ids.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.RoleAssignmentType;
import com.ibm.openpages.api.security.IRoleAssignment;

public class RoleAssignmentUtils
{
    private IRoleAssignment roleAssignment = null;

	public RoleAssignmentUtils(IRoleAssignment roleAssignment)
	{
    	this.roleAssignment = roleAssignment;
	}
	
    public RoleAssignmentType getRoleAssignmentType(
    			ObjectFactory objectFactory)
    {
    	final RoleAssignmentType reType = objectFactory.createRoleAssignmentType();

        reType.setRoleName(roleAssignment.getRoleTemplateName());
        reType.setId(roleAssignment.getId().toString());
        // The folder is stored by its path, unlike the role, object type and principal, which are
        // stored by id.
        reType.setFolder(roleAssignment.getFolder().getPath());
        reType.setRole(roleAssignment.getRoleTemplate().getId().toString());
        reType.setObjectType(roleAssignment.getTypeDefinition().getId().toString());
        reType.setObjectTypeName(roleAssignment.getTypeDefinition().getName());
        // Only the principal's id is recorded here; its name is not.
        reType.setSecurityPrincipal(roleAssignment.getSecurityPrincipal().getId().toString());
       
    	return reType;
    }
}
