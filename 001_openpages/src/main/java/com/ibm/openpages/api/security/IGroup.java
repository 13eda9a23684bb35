package com.ibm.openpages.api.security;

import com.ibm.openpages.api.metadata.Id;

import java.util.Iterator;
import java.util.List;

/**
 * Represents a single group in the system
 */
public interface IGroup extends ISecurityPrincipal {
	/**
	 * get the description of the group
	 * 
	 * @return a group description
	 */
	String getDescription();
	/**
	 * Set the description of the group to the supplied value
	 * 
	 * @param description a group description
	 */
	void setDescription(String description);
	/**
	 * get the email address of the group
	 * 
	 * @return a group email address
	 */
	String getEmailAddress();
	/**
	 * Set the email address of the group to the supplied email address
	 * 
	 * @param emailAddress a group email address
	 */
	void setEmailAddress(String emailAddress);
	
	/**
	 * Returns the administrators level of this group that defines what actions the administrator can perform.
	 * 
	 * @return administrators level of this group.
	 */
	int getAdminLevel();
	
	/**
	 * Sets the administrators level of this group that defines what actions the administrator can perform.
	 * 
	 * @param level the administrators level
	 */
	void setAdminLevel(int level);
	
	/**
	 * Add the specified user or group as a member of this group
	 * 
	 * @param member A user or group to be made a member
	 */
	void addMember(ISecurityPrincipal member);
	/**
	 * verify if the specified member is a member of this group
	 * 
	 * @param member the member to verify
	 */
	boolean hasMember(ISecurityPrincipal member);
	/**
	 * Get all users who are members of this group and all nested groups recursively
	 * 
	 * @return an iterator to member users
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<ISecurityPrincipal> getAllMembers();
	/**
	 * Get the users who are members of this group
	 * 
	 * @param recursive If true, all users who are members of nested groups will also be included as members
	 * 
	 * @return an iterator to member users
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<ISecurityPrincipal> getMembers(boolean recursive);
	/**
	 * Get the Ids users who are directly members of this group. In other words, the nested group users do not appear in this list.
	 * 
	 * @return list of user Ids
	 */
	List<Id> getUserIds();
	/**
	 * Get the users who are directly members of this group
	 * 
	 * @return an iterator to the member users
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IUser> getUsers();
	/**
	 * Get the groups that are members of this group
	 * 
	 * @return an iterator to the subgroups
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IGroup> getSubGroups();
	/**
	 * Get the groups of which this group is a member
	 * 
	 * @return an iterator to the parent groups
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IGroup> getParentGroups();
	/**
	 * Update the group with the new properties.
	 */
	void update();
	/**
	 * Remove (dissociates) the specified group or user from this group. The object itself is not actually deleted.
	 * @param member Group or user to be removed from this group.
	 */
	void remove(ISecurityPrincipal member);
	/**
	 * Get role assignment Ids for the group
	 * 
	 * @return list of role assignment Ids
	 */
	List<Id> getRoleAssignmentIds();
	
	/**
	 * Get the role assignments for this group
	 * 
	 * @return the iterator for the group's role assignments
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IRoleAssignment> getRoleAssignments();
	
	/**
	 * Get the role templates for this group
	 * 
	 * @return the iterator for role templates
	 *         The iterator returned is read-only (cannot be used to remove elements from the group)
	 */
	Iterator<IRoleTemplate> getRoleTemplates();
}
