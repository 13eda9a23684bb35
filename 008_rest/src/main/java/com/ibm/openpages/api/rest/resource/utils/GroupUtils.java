/*
 * Copies an IGroup's properties and its admin permissions into a marshallable GroupType built from
 * a caller-supplied ObjectFactory. The group is fixed at construction and read again on each
 * getGroupType call, so the bean reflects the group's state at the time of the call and nothing is
 * cached between calls.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AdminPermissionType;
import com.ibm.openpages.api.marshalling.GroupType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IGroup;

import java.util.Iterator;

public class GroupUtils
{
	/**
	 * Source group read by getGroupType; the constructor stores the reference as given, so a null
	 * group makes getGroupType throw NullPointerException at its first read.
	 */
	protected IGroup group = null;
	
	public GroupUtils(IGroup group)
	{
		this.group = group;
	}
	
	public GroupType getGroupType(
				ObjectFactory objectFactory)
	{
		final GroupType groupType = objectFactory.createGroupType();
		
		groupType.setAdminLevel(group.getAdminLevel());
		groupType.setDescription(group.getDescription());
		groupType.setEmailAddress(group.getEmailAddress());
		groupType.setEmailAdress(group.getEmailAddress());
		groupType.setGroupName(group.getName());
		// Ids are written as their toString form, here and for each permission and its group
		// below.
		groupType.setId(group.getId().toString());
		groupType.setIsDeleted(group.isDeleted());
		groupType.setIsEditable(group.isEditable());
		groupType.setIsEnabled(group.isEnabled());
		groupType.setIsHidden(group.isHidden());
		
		// A container is always set, even when the group has no admin permissions, so such a group
		// yields an empty AdminPermissions rather than none.
		GroupType.AdminPermissions adminPermissions = new GroupType.AdminPermissions();
		for (Iterator<IAdminPermission> adminPermissionsIt = group.getAdminPermissions().iterator(); adminPermissionsIt.hasNext();)
		{
		    IAdminPermission adminPermission = adminPermissionsIt.next();
		    AdminPermissionType adminPermissionType = objectFactory.createAdminPermissionType();
		    adminPermissionType.setId(adminPermission.getId().toString());
		    // The group id and name come from the permission's own group reference, not from the
		    // group being converted.
		    IGroup adminGroup = adminPermission.getGroup();
		    adminPermissionType.setGroupId(adminGroup.getId().toString());
		    adminPermissionType.setGroupName(adminGroup.getName());
		    // Fourteen capability flags are copied one to one; a flag on IAdminPermission without
		    // a setter call here does not reach the bean.
		    adminPermissionType.setCanAddGroup(adminPermission.getCanAddGroup());
		    adminPermissionType.setCanAssignRole(adminPermission.getCanAssignRole());
		    adminPermissionType.setCanBrowse(adminPermission.getCanBrowse());
		    adminPermissionType.setCanCreate(adminPermission.getCanCreate());
		    adminPermissionType.setCanDisable(adminPermission.getCanDisable());
		    adminPermissionType.setCanEnable(adminPermission.getCanEnable());
		    adminPermissionType.setCanLock(adminPermission.getCanLock());
		    adminPermissionType.setCanManage(adminPermission.getCanManage());
		    adminPermissionType.setCanModify(adminPermission.getCanModify());
		    adminPermissionType.setCanRemove(adminPermission.getCanRemove());
		    adminPermissionType.setCanRemoveGroup(adminPermission.getCanRemoveGroup());
		    adminPermissionType.setCanResetPassword(adminPermission.getCanResetPassword());
		    adminPermissionType.setCanRevokeRole(adminPermission.getCanRevokeRole());
		    adminPermissionType.setCanUnLock(adminPermission.getCanUnLock());
		    // Appended in the iteration order of getAdminPermissions, so the output list keeps
		    // that order.
		    adminPermissions.getAdminPermission().add(adminPermissionType);
		}
		groupType.setAdminPermissions(adminPermissions);
		
		return groupType;
	}	

}
