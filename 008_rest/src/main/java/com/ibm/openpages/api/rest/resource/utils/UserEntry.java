/*
 * Renders an IUser as an Atom entry whose extension is the user's details marshalled as a
 * UserType. getAtomEntry sets id, title and summary from the user's id and name, then calls
 * getExtension, which builds the UserType in getUserType and marshals it. getUserType copies
 * scalar properties, turns the locale and password creation date into their marshalled forms, and
 * adds one AdminPermissionType for each admin permission of the user.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AdminPermissionType;
import com.ibm.openpages.api.marshalling.UserType;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IGroup;
import com.ibm.openpages.api.security.IUser;

import java.util.Date;
import java.util.Iterator;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class UserEntry extends BaseEntry {

	protected IUser user = null;

	private FieldHelper fieldHelper = null;
	
	/**
	 * Unlike the other entries, the user is not checked for null here; a null user fails later at
	 * getId in getAtomEntry.
	 */
	protected UserEntry(IUser user, LinkBuilders linkBuilders) {
		super(linkBuilders);
		this.user = user;

		fieldHelper = new FieldHelper();
	}

	@Override
	public AtomEntry getAtomEntry() throws Exception {
		final Date now = new Date();
		final SyndEntry entry = new SyndEntry();
		final String objectId = this.user.getId().toString();

		entry.setId("urn:com:ibm:openpages:user:" + objectId);
		entry.setSummary(new SyndText(this.user.getName() + " User"));
		entry.setTitle(new SyndText("User information " + this.user.getName()));
		entry.setUpdated(now);
		entry.setPublished(now);

		entry.getAuthors().add(ResourceConstants.SYSTEM);

		AtomEntry atomEntry = new AtomEntry(entry);
		Element elem = this.getExtension();

		atomEntry.getAny().add(elem);
		return atomEntry;
	}
	
	/**
	 * Fills in details to create {@link UserType}
	 * @return initialized {@link UserType}
	 */
	protected UserType getUserType() {
		// This local named user shadows the field; every this.user below is the source IUser, and
		// the plain user is the UserType being filled.
		UserType user = objectFactory.createUserType();
		
		// copy String values
		user.setUserName(this.user.getName());
		user.setCanChangePassword(this.user.canChangePassword());
		user.setDescription(this.user.getDescription());
		user.setEmailAddress(this.user.getEmailAddress());
		// The same address goes to both setters, so both element spellings carry an identical
		// value.
		user.setEmailAdress(this.user.getEmailAddress());
		user.setAdminLevel(this.user.getAdminLevel());
		user.setFirstName(this.user.getFirstName());
		user.setLastName(this.user.getLastName());
		user.setMiddleName(this.user.getMiddleName());
		
		// copy ids
		user.setId(this.user.getId().toString());
		
		// copy booleans
		user.setIsDeleted(this.user.isDeleted());
		user.setIsEditable(this.user.isEditable());
		user.setIsEnabled(this.user.isEnabled());
		user.setIsHidden(this.user.isHidden());
		user.setIsLocked(this.user.isLocked());
		user.setIsPasswordChangeFromAdmin(this.user.isPasswordChangeFromAdmin());
		user.setIsSecurityAdministrator(this.user.isSecurityAdministrator());
		
		// handle the locale as we want the ISO code
		if (this.user.getLocale() != null)
			user.setLocaleISOCode(this.user.getLocale().toString());
		
		// handle the date and calculation
		user.setPasswordCreationDate(this.fieldHelper.getDate(this.user.getPasswordCreationDate()));
		// The expiry is taken as the user computes it, not derived here from the creation date.
		user.setPasswordExpiresInDays(this.user.passwordExpiresInDays());
		
		// handle the admin permissions
		UserType.AdminPermissions permissions = new UserType.AdminPermissions();
		
		Iterator<IAdminPermission> iter = this.user.getAdminPermissions().iterator();
		while(iter.hasNext()) {
			IAdminPermission permission = iter.next();
			
			AdminPermissionType type = objectFactory.createAdminPermissionType();
			
			type.setId(permission.getId().toString());
			
			// The group is dereferenced directly, so a permission without a group throws
			// NullPointerException and aborts the whole entry.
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
		// The AdminPermissions element is set only when at least one permission was copied, so a
		// user with none produces no such element.
		if (!permissions.getAdminPermission().isEmpty())
			user.setAdminPermissions(permissions);
		
		return user;
	}

	/**
	 * @see com.ibm.openpages.api.rest.resource.utils.BaseEntry#getExtension()
	 */
	@Override
	protected Element getExtension() throws Exception {
		// build the root object
		final UserType user = getUserType();
		final JAXBElement<UserType> element = objectFactory.createUser(user);

		// create the object
		return marshaller.marshall(element);
	}
}
