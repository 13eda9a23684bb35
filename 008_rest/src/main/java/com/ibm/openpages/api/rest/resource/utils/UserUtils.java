/*
 * Builds a UserType for an IUser with a caller-supplied ObjectFactory, without any Atom wrapping,
 * and adds profile information separately through setProfileInfo. getUserType copies the same
 * properties and admin permissions as the Atom user entry plus the display name, and it sets the
 * permissions element even when the list is empty. Callers build the type first and then pass it
 * to setProfileInfo.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.configuration.IProfile;
import com.ibm.openpages.api.marshalling.AdminPermissionType;
import com.ibm.openpages.api.marshalling.ObjectFactory;
import com.ibm.openpages.api.marshalling.UserType;
import com.ibm.openpages.api.rest.utils.Check;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;

import java.util.Iterator;
import java.util.List;

public class UserUtils
{
	protected IUser user = null;

	private FieldHelper fieldHelper = null;
	
	public UserUtils(IUser user)
	{
		// The message names grcObject, but the check applies to the user argument.
		this.user = Check.checkNotNull(user, "grcObject cannot be null");
		fieldHelper = new FieldHelper();
	}
	
	/**
	 * Fills in details to create {@link UserType}
	 * 
	 * @return initialized {@link UserType}
	 */
	public UserType getUserType(ObjectFactory objectFactory)
	{
		// The factory comes in on each call rather than being held, so one UserUtils can serve
		// different factories.
		UserType userType = objectFactory.createUserType();

		// copy String values
		userType.setUserName(this.user.getName());
		userType.setCanChangePassword(this.user.canChangePassword());
		userType.setDescription(this.user.getDescription());
		userType.setEmailAddress(this.user.getEmailAddress());
		userType.setEmailAdress(this.user.getEmailAddress());
		userType.setAdminLevel(this.user.getAdminLevel());
		userType.setFirstName(this.user.getFirstName());
		userType.setLastName(this.user.getLastName());
		userType.setMiddleName(this.user.getMiddleName());
		// The display name is copied here but not by the Atom user entry.
		userType.setDisplayName(this.user.getDisplayName());
		// copy ids
		userType.setId(this.user.getId().toString());

		// copy booleans
		userType.setIsDeleted(this.user.isDeleted());
		userType.setIsEditable(this.user.isEditable());
		userType.setIsEnabled(this.user.isEnabled());
		userType.setIsHidden(this.user.isHidden());
		userType.setIsLocked(this.user.isLocked());
		userType.setIsPasswordChangeFromAdmin(this.user.isPasswordChangeFromAdmin());
		userType.setIsSecurityAdministrator(this.user.isSecurityAdministrator());

		// handle the locale as we want the ISO code
		if (this.user.getLocale() != null)
			userType.setLocaleISOCode(this.user.getLocale().toString());

		// handle the date and calculation
		userType.setPasswordCreationDate(this.fieldHelper.getDate(this.user.getPasswordCreationDate()));
		userType.setPasswordExpiresInDays(this.user.passwordExpiresInDays());

		// handle the admin permissions
		UserType.AdminPermissions permissions = new UserType.AdminPermissions();

		Iterator<IAdminPermission> iter = this.user.getAdminPermissions().iterator();
		while (iter.hasNext())
		{
			IAdminPermission permission = iter.next();

			AdminPermissionType type = objectFactory.createAdminPermissionType();

			type.setId(permission.getId().toString());

			// A permission whose group is null throws NullPointerException here and no UserType is
			// returned.
			IGroup group = permission.getGroup();
			type.setGroupId(group.getId().toString());
			type.setGroupName(group.getName());

			type.setCanAddGroup(permission.getCanAddGroup());
			type.setCanAssignRole(permission.getCanAssignRole());
			type.setCanBrowse(permission.getCanBrowse());
			type.setCanCreate(permission.getCanCreate());
			type.setCanDisable(permission.getCanDisable());
			type.setCanEnable(permission.getCanEnable());
			type.setCanLock(permission.getCanLock());
			type.setCanManage(permission.getCanManage());
			type.setCanModify(permission.getCanModify());
			type.setCanRemove(permission.getCanRemove());
			type.setCanRemoveGroup(permission.getCanRemoveGroup());
			type.setCanResetPassword(permission.getCanResetPassword());
			type.setCanRevokeRole(permission.getCanRevokeRole());
			type.setCanUnLock(permission.getCanUnLock());

			permissions.getAdminPermission().add(type);
		}
		// Always set, so a user with no permissions gets an empty AdminPermissions element rather
		// than none.
		userType.setAdminPermissions(permissions);

		return userType;
	}
	
	/**
	 * Fills the profile fields of an already built UserType; a null preferred profile leaves the
	 * preferred name null.
	 */
	public void setProfileInfo(UserType userType, IProfile preferredProfile, List<String> availableProfileNames){
		String preferredProfileName = null;
		if (preferredProfile != null){
			preferredProfileName = preferredProfile.getName();
		}
		
		userType.setPreferredProfileName(preferredProfileName);
		// availableProfileNames must not be null or size() throws; the names are appended to the
		// existing list, so calling twice with two names each leaves four entries.
		if (availableProfileNames.size() > 0){
			userType.getAvailableProfileNames().addAll(availableProfileNames);
		}
	}
}
