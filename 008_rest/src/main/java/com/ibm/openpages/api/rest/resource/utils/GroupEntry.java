/*
 * Builds an Atom entry that describes one security group. getAtomEntry sets the Atom id, title,
 * summary and times, then appends an XML extension produced by getExtension. That extension
 * marshals the GroupType that getGroupType fills from the group's attributes and its admin
 * permissions. No links are added, although link builders are passed to the base class.
 */
package com.ibm.openpages.api.rest.resource.utils;

import com.ibm.openpages.api.marshalling.AdminPermissionType;
import com.ibm.openpages.api.marshalling.GroupType;
import com.ibm.openpages.api.security.IAdminPermission;
import com.ibm.openpages.api.security.IGroup;

import java.util.Date;
import java.util.Iterator;

import javax.xml.bind.JAXBElement;

import org.apache.wink.common.model.atom.AtomEntry;
import org.apache.wink.common.model.synd.SyndEntry;
import org.apache.wink.common.model.synd.SyndText;
import org.apache.wink.server.utils.LinkBuilders;
import org.w3c.dom.Element;

public class GroupEntry extends BaseEntry 
{
	/**
	 * The group being described, which the methods below read.
	 */
	protected IGroup group = null;
	
	protected GroupEntry(IGroup group, LinkBuilders linkBuilder) 
	{
		super(linkBuilder);
		this.group = group;
	}

	@Override
	public AtomEntry getAtomEntry() throws Exception  {
		// Both the updated and the published time carry the moment the entry is built.
		Date currentDate = new Date();				
        SyndEntry syn = new SyndEntry();
        String idString = group.getId().toString();
        syn.setId("urn:com:ibm:openpages:group:" + idString);

        // For a group named Auditors, the summary is "Auditors User" and the title is "Group
        // information Auditors".
        syn.setSummary(new SyndText(group.getName() + " " + "User"));
        syn.setTitle(new SyndText("Group information " + group.getName()));
        syn.setUpdated(currentDate);
        syn.setPublished(currentDate);
        syn.getAuthors().add(ResourceConstants.SYSTEM);
        AtomEntry atomEntry = new AtomEntry(syn);
        Element ext = getExtension();
        atomEntry.getAny().add(ext);
		return atomEntry;
	}

	@Override
	protected Element getExtension() throws Exception {
		// This local variable named group hides the IGroup field only inside this method;
		// getGroupType still reads the field.
		GroupType group = getGroupType();
		JAXBElement<GroupType> groupType = objectFactory.createGroup(group);
		return marshaller.marshall(groupType);
	}

	protected GroupType getGroupType()
	{
		GroupType grp = objectFactory.createGroupType();
		grp.setAdminLevel(group.getAdminLevel());
		grp.setDescription(group.getDescription());
		grp.setEmailAddress(group.getEmailAddress());
		grp.setEmailAdress(group.getEmailAddress());
		grp.setGroupName(group.getName());
		grp.setId(group.getId().toString());
		grp.setIsDeleted(group.isDeleted());
		grp.setIsEditable(group.isEditable());
		grp.setIsEnabled(group.isEnabled());
		grp.setIsHidden(group.isHidden());
		// The permissions container is set on the result in every case, so a group without
		// permissions yields an empty list rather than none.
		GroupType.AdminPermissions aps = new GroupType.AdminPermissions();
		
		Iterator<IAdminPermission> it = group.getAdminPermissions().iterator();
		
		while (it.hasNext())
		{
			IAdminPermission ap = it.next();
			AdminPermissionType apt = objectFactory.createAdminPermissionType();
			apt.setId(ap.getId().toString());
			// Each permission names its own group, and that group's id and name are copied
			// alongside the flags.
			IGroup g = ap.getGroup();
			apt.setGroupId(g.getId().toString());
			apt.setGroupName(g.getName());
			// The fourteen capability flags are copied one to one.
			apt.setCanAddGroup(ap.getCanAddGroup());
			apt.setCanAssignRole(ap.getCanAssignRole());
			apt.setCanBrowse(ap.getCanBrowse());
			apt.setCanCreate(ap.getCanCreate());
			apt.setCanDisable(ap.getCanDisable());
			apt.setCanEnable(ap.getCanEnable());
			apt.setCanLock(ap.getCanLock());
			apt.setCanManage(ap.getCanManage());
			apt.setCanModify(ap.getCanModify());
			apt.setCanRemove(ap.getCanRemove());
			apt.setCanRemoveGroup(ap.getCanRemoveGroup());
			apt.setCanResetPassword(ap.getCanResetPassword());
			apt.setCanRevokeRole(ap.getCanRevokeRole());
			apt.setCanUnLock(ap.getCanUnLock());
			aps.getAdminPermission().add(apt);
		}
		grp.setAdminPermissions(aps);
		
		return grp;
	}
	
	
}
